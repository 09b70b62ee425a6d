// Stands in for Flutter's StandardMethodCodec and FlutterException.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * A method call is the method name then its arguments; a success envelope is 0 then the result, an error
 * envelope 1 then code, message and details; not-implemented is an empty reply. Values use messageCodec.
 */
class StandardMethodCodec(private val messageCodec: StandardMessageCodec) {
    private fun encode(flag: Int?, vararg values: Any?): ByteBuffer {
        val stream = ByteArrayOutputStream()
        flag?.let { stream.write(it) }
        values.forEach { messageCodec.write(stream, it) }
        return ByteBuffer.allocateDirect(stream.size()).put(stream.toByteArray())
    }

    fun encodeMethodCall(call: MethodCall): ByteBuffer = encode(null, call.method, call.arguments)

    fun decodeMethodCall(message: ByteBuffer): MethodCall {
        message.order(ByteOrder.LITTLE_ENDIAN)
        val method = messageCodec.read(message)
        val arguments = messageCodec.read(message)
        require(method is String && !message.hasRemaining()) { "Method call corrupted" }
        return MethodCall(method, arguments)
    }

    fun encodeSuccessEnvelope(result: Any?): ByteBuffer = encode(0, result)

    fun encodeErrorEnvelope(errorCode: String, errorMessage: String?, errorDetails: Any?): ByteBuffer =
        encode(1, errorCode, errorMessage, errorDetails)

    /** The result of a success envelope; an error envelope throws a FlutterException. */
    fun decodeEnvelope(envelope: ByteBuffer): Any? {
        envelope.order(ByteOrder.LITTLE_ENDIAN)
        when (envelope.get().toInt()) {
            0 -> {
                val result = messageCodec.read(envelope)
                if (!envelope.hasRemaining()) return result
            }
            1 -> {
                val code = messageCodec.read(envelope)
                val message = messageCodec.read(envelope)
                val details = messageCodec.read(envelope)
                if (code is String && (message == null || message is String) && !envelope.hasRemaining()) {
                    throw FlutterException(code, message as String?, details)
                }
            }
        }
        throw IllegalArgumentException("Envelope corrupted")
    }

    companion object {
        @JvmField val INSTANCE = StandardMethodCodec(StandardMessageCodec.INSTANCE)
    }
}

/** An error reply of a method call. */
class FlutterException(@JvmField val code: String, message: String?, @JvmField val details: Any?) : RuntimeException(message)
