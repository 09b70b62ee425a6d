// Stands in for Tink's util.Bytes: an immutable copy of some bytes.
package bytes

class ByteSequence private constructor(private val data: ByteArray) {
    fun toByteArray(): ByteArray = data.clone()

    companion object {
        @JvmStatic
        fun copyFrom(bytes: ByteArray) = ByteSequence(bytes.clone())
    }
}
