/*
 * Binds the wakelock toggle and isEnabled channels to a shared codec and to a WakelockHandler for
 * each, or clears both handlers when none is given.
 */
package unnamed

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MessageCodec

/**
 * Handles registering the Dart interface and codec, and implementation instance.
 */
object WakelockPlusApiSetup {
    /**
     * Built on first use and shared by both channels, so messages on either one are encoded and
     * decoded with WakelockPlusCodec.
     */
    val codec: MessageCodec<Any?> by lazy { WakelockPlusCodec() }

    fun setUp(binaryMessenger: BinaryMessenger, handler: wakelockplus.ToggleHandler?) {
        run {
            // The channel names must match the ones the Dart side sends on, or its messages are
            // not delivered to this handler.
            val channel: BasicMessageChannel<Any?> =
                BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.toggle"
                    , codec
                )
            if (handler != null) {
                // Index 0 selects the toggle branch of WakelockHandler; index 1 below selects the
                // isEnabled check.
                channel.setMessageHandler(WakelockHandler(handler, 0))
            } else {
                // Setting null removes any handler registered earlier on this channel.
                channel.setMessageHandler(null)
            }
        }
        run {
            val channel: BasicMessageChannel<Any?> =
                BasicMessageChannel(
                    binaryMessenger,
                    "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi.isEnabled"
                    , codec
                )
            if (handler != null) {
                channel.setMessageHandler(WakelockHandler(handler, 1))
            } else {
                channel.setMessageHandler(null)
            }
        }
    }
}
