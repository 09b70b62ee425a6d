// Stands in for Flutter's MessageCodec.
package io.flutter.plugin.common

import java.nio.ByteBuffer

/** Turns messages into bytes (held before the buffer's position) and back (read from position to limit). */
interface MessageCodec<T> {
    fun encodeMessage(message: T): ByteBuffer?
    fun decodeMessage(message: ByteBuffer?): T
}
