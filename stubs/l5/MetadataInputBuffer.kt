// Stands in for ExoPlayer's MetadataInputBuffer: one sample's bytes (data), time (timeUs), subsample offset and flags.
package l5

import java.nio.ByteBuffer

/** Only mode 1 is used: a buffer too small is replaced by a bigger one. */
class MetadataInputBuffer(val bufferReplacementMode: Int) {
    @JvmField var data: ByteBuffer = ByteBuffer.allocate(0)
    @JvmField var timeUs = 0L
    @JvmField var subsampleOffsetUs = 0L
    @JvmField var flags = 0

    /** Clears data and flags. */
    fun clear() {
        data.clear()
        flags = 0
    }

    /** Whether the flag is set (4 = end of stream). */
    fun getFlag(flag: Int) = (flags and flag) == flag

    /** Flips the data for reading. */
    fun flip() {
        data.flip()
    }

    /** Makes room to write [length] more bytes, keeping what was written. */
    fun ensureSpaceForWrite(length: Int) {
        if (data.remaining() < length) data = ByteBuffer.allocate(data.position() + length).put(data.flip())
    }
}
