/*
 * Answers the wakelock channel messages, with caseIndex choosing the work: 0 applies a toggle, and
 * any other value reports whether the activity window keeps the screen on. Each path replies with
 * a list, either the result or what ErrorMapper makes of a thrown error, so Dart always gets an
 * answer.
 */
package unnamed

import android.view.WindowManager

import at.privatra.sdk.token.NoActivityException

import io.flutter.plugin.common.BasicMessageChannel

class WakelockHandler(
    val handler: wakelockplus.ToggleHandler,
    val caseIndex: Int
): BasicMessageChannel.MessageHandler<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onMessage(message: Any?, reply: BasicMessageChannel.Reply<Any?>) {
        when (caseIndex) {
            0 -> {
                // The message is expected as a list whose first element is the ToggleMessage.
                val args = message as List<Any?>
                val toggleMessage = args[0] as ToggleMessage
                var wrapped: List<Any?>
                try {
                    handler.toggle(toggleMessage)
                    // A one-element list holding null signals success with no value.
                    wrapped = listOf(null)
                } catch (exception: Throwable) {
                    wrapped = errors.ErrorMapper.map(exception)
                }
                reply.reply(wrapped)
            }

            else -> {
                var wrapped: List<Any?>
                try {
                    // A missing activity throws NoActivityException, which the catch below turns
                    // into an error reply.
                    val activity = handler.wakelock!!.activity ?: throw NoActivityException()
                    // Bit test on the window flags: if FLAG_KEEP_SCREEN_ON is set, the masked
                    // value is nonzero and enabled is true.
                    val enabled = (activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0

                    wrapped = listOf(WindowFlagStatus(enabled))
                } catch (exception: Throwable) {
                    wrapped = errors.ErrorMapper.map(exception)
                }
                reply.reply(wrapped)
            }
        }
    }
}
