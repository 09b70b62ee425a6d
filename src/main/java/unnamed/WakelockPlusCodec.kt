/*
 * Extends Flutter's standard message codec with two message classes. Each is written as one tag
 * byte followed by its toList result and read back by tag into fromList; any other value or tag
 * goes to the standard codec.
 */
package unnamed

import io.flutter.plugin.common.StandardMessageCodec
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/** The standard codec plus wakelock_plus' messages: tag 128 WindowFlagStatus, 129 ToggleMessage, as Dart writes them. */
class WakelockPlusCodec : StandardMessageCodec() {
    @Suppress("UNCHECKED_CAST")
    override fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type) {
        128.toByte() -> WindowFlagStatus.fromList(readValue(buffer) as List<Any?>)
        129.toByte() -> ToggleMessage.fromList(readValue(buffer) as List<Any?>)
        else -> super.readValueOfType(type, buffer)
    }

    override fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        // stream.write keeps only the low eight bits, so 128 and 129 go out as one byte each.
        when (value) {
            is WindowFlagStatus -> { stream.write(128); writeValue(stream, value.toList()) }
            is ToggleMessage -> { stream.write(129); writeValue(stream, value.toList()) }
            else -> super.writeValue(stream, value)
        }
    }
}
