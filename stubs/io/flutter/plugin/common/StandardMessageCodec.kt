// Stands in for Flutter's StandardMessageCodec: the standard binary format that Dart's codec reads and writes.
package io.flutter.plugin.common

import java.io.ByteArrayOutputStream
import java.math.BigInteger
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes null, booleans, numbers, strings, typed arrays, lists and maps as a type tag and its bytes,
 * little-endian, sizes in one byte below 254, else 254 + uint16 or 255 + uint32. Subclasses add their
 * types with tags from 128 on through writeValue and readValueOfType.
 */
open class StandardMessageCodec : MessageCodec<Any?> {
    override fun encodeMessage(message: Any?): ByteBuffer? {
        if (message == null) return null
        val stream = ByteArrayOutputStream()
        writeValue(stream, message)
        return ByteBuffer.allocateDirect(stream.size()).put(stream.toByteArray())
    }

    override fun decodeMessage(message: ByteBuffer?): Any? {
        if (message == null) return null
        // Reading is always little-endian here, and writeLE always writes little-endian. Flutter's
        // codec uses the platform's native byte order for both, so the two agree only on
        // little-endian hardware.
        message.order(ByteOrder.LITTLE_ENDIAN)
        val value = readValue(message)
        require(!message.hasRemaining()) { "Message corrupted" }
        return value
    }

    protected open fun writeValue(stream: ByteArrayOutputStream, value: Any?) {
        when (value) {
            // Only a Kotlin null gets the null tag here. Flutter's codec also writes it for
            // JSONObject.NULL, which this stub rejects with the unsupported-value exception.
            null -> stream.write(NULL)
            true -> stream.write(TRUE)
            false -> stream.write(FALSE)
            is Int, is Short, is Byte -> { stream.write(INT); writeLE(stream, (value as Number).toLong(), 4) }
            is Long -> { stream.write(LONG); writeLE(stream, value, 8) }
            is Float, is Double -> {
                stream.write(DOUBLE); align(stream, 8)
                writeLE(stream, java.lang.Double.doubleToLongBits((value as Number).toDouble()), 8)
            }
            is BigInteger -> { stream.write(BIGINT); writeBytes(stream, value.toString(16).toByteArray()) }
            is CharSequence -> { stream.write(STRING); writeBytes(stream, value.toString().toByteArray()) }
            is ByteArray -> { stream.write(BYTES); writeBytes(stream, value) }
            is IntArray -> { stream.write(INTS); writeSize(stream, value.size); align(stream, 4); value.forEach { writeLE(stream, it.toLong(), 4) } }
            is LongArray -> { stream.write(LONGS); writeSize(stream, value.size); align(stream, 8); value.forEach { writeLE(stream, it, 8) } }
            is DoubleArray -> {
                stream.write(DOUBLES); writeSize(stream, value.size); align(stream, 8)
                value.forEach { writeLE(stream, java.lang.Double.doubleToLongBits(it), 8) }
            }
            is FloatArray -> {
                stream.write(FLOATS); writeSize(stream, value.size); align(stream, 4)
                value.forEach { writeLE(stream, java.lang.Float.floatToIntBits(it).toLong(), 4) }
            }
            is List<*> -> { stream.write(LIST); writeSize(stream, value.size); value.forEach { writeValue(stream, it) } }
            is Map<*, *> -> {
                stream.write(MAP); writeSize(stream, value.size)
                value.forEach { (k, v) -> writeValue(stream, k); writeValue(stream, v) }
            }
            else -> throw IllegalArgumentException("Unsupported value: '$value' of type '${value.javaClass}'")
        }
    }

    internal fun write(stream: ByteArrayOutputStream, value: Any?) = writeValue(stream, value)

    internal fun read(buffer: ByteBuffer) = readValue(buffer)

    protected fun readValue(buffer: ByteBuffer): Any? {
        require(buffer.hasRemaining()) { "Message corrupted" }
        return readValueOfType(buffer.get(), buffer)
    }

    protected open fun readValueOfType(type: Byte, buffer: ByteBuffer): Any? = when (type.toInt()) {
        NULL -> null
        TRUE -> true
        FALSE -> false
        INT -> buffer.getInt()
        LONG -> buffer.getLong()
        BIGINT -> BigInteger(String(readBytes(buffer)), 16)
        DOUBLE -> { align(buffer, 8); buffer.getDouble() }
        STRING -> String(readBytes(buffer))
        BYTES -> readBytes(buffer)
        INTS -> IntArray(readSize(buffer)).also { align(buffer, 4); for (i in it.indices) it[i] = buffer.getInt() }
        LONGS -> LongArray(readSize(buffer)).also { align(buffer, 8); for (i in it.indices) it[i] = buffer.getLong() }
        DOUBLES -> DoubleArray(readSize(buffer)).also { align(buffer, 8); for (i in it.indices) it[i] = buffer.getDouble() }
        FLOATS -> FloatArray(readSize(buffer)).also { align(buffer, 4); for (i in it.indices) it[i] = buffer.getFloat() }
        LIST -> ArrayList<Any?>().also { list -> repeat(readSize(buffer)) { list.add(readValue(buffer)) } }
        MAP -> HashMap<Any?, Any?>().also { map -> repeat(readSize(buffer)) { map[readValue(buffer)] = readValue(buffer) } }
        else -> throw IllegalArgumentException("Message corrupted")
    }

    companion object {
        @JvmField val INSTANCE = StandardMessageCodec()
        private const val NULL = 0
        private const val TRUE = 1
        private const val FALSE = 2
        private const val INT = 3
        private const val LONG = 4
        private const val BIGINT = 5
        private const val DOUBLE = 6
        private const val STRING = 7
        private const val BYTES = 8
        private const val INTS = 9
        private const val LONGS = 10
        private const val DOUBLES = 11
        private const val LIST = 12
        private const val MAP = 13
        private const val FLOATS = 14

        private fun writeLE(stream: ByteArrayOutputStream, value: Long, bytes: Int) {
            for (i in 0 until bytes) stream.write((value shr (8 * i)).toInt() and 0xff)
        }

        private fun writeSize(stream: ByteArrayOutputStream, size: Int) = when {
            size < 254 -> stream.write(size)
            size <= 0xffff -> { stream.write(254); writeLE(stream, size.toLong(), 2) }
            else -> { stream.write(255); writeLE(stream, size.toLong(), 4) }
        }

        private fun writeBytes(stream: ByteArrayOutputStream, bytes: ByteArray) {
            writeSize(stream, bytes.size)
            stream.write(bytes, 0, bytes.size)
        }

        private fun align(stream: ByteArrayOutputStream, alignment: Int) {
            val mod = stream.size() % alignment
            if (mod != 0) repeat(alignment - mod) { stream.write(0) }
        }

        private fun readSize(buffer: ByteBuffer): Int = when (val b = buffer.get().toInt() and 0xff) {
            254 -> buffer.getChar().code
            255 -> buffer.getInt()
            else -> b
        }

        private fun readBytes(buffer: ByteBuffer) = ByteArray(readSize(buffer)).also { buffer.get(it) }

        private fun align(buffer: ByteBuffer, alignment: Int) {
            val mod = buffer.position() % alignment
            if (mod != 0) buffer.position(buffer.position() + alignment - mod)
        }
    }
}
