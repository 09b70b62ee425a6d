// Stands in for ExoPlayer's MetadataInputBuffer: one sample's bytes (x), time (z), subsample offset (C) and flags.
package l5

import java.nio.ByteBuffer

/** Only mode 1 is used: a buffer too small is replaced by a bigger one. */
class c(val mode: Int) {
    @JvmField var x: ByteBuffer = ByteBuffer.allocate(0)
    @JvmField var z = 0L
    @JvmField var C = 0L
    @JvmField var flags = 0

    /** Clears data and flags. */
    fun e() {
        x.clear()
        flags = 0
    }

    /** Whether the flag is set (4 = end of stream). */
    fun c(flag: Int) = (flags and flag) == flag

    /** Flips the data for reading. */
    fun h() {
        x.flip()
    }

    /** Makes room to write [length] more bytes, keeping what was written. */
    fun g(length: Int) {
        if (x.remaining() < length) x = ByteBuffer.allocate(x.position() + length).put(x.flip())
    }
}
