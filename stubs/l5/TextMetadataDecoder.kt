// Stands in for ExoPlayer's metadata decoders (ID3, emsg, ...): UTF-8 "key=value" lines, one entry each.
package l5

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.metadata.Metadata
import t4.x0_2
import u7.ua_2

object TextMetadataDecoder : ua_2 {
    const val MIME = "text/x-metadata"

    /** The entries of the buffer's lines, or null when it holds none. */
    override fun a(buffer: c): Metadata? {
        val text = ByteArray(buffer.x.remaining()).also { buffer.x.get(it) }.toString(Charsets.UTF_8)
        val entries = text.lines().filter { it.isNotEmpty() }.map { Entry(it.substringBefore('='), it.substringAfter('=')) }
        return if (entries.isEmpty()) null else Metadata(buffer.z, *entries.toTypedArray())
    }

    /** A media metadata field; keyed "wrapped", metadata of this format held in the value instead. */
    class Entry(val key: String, val value: String) : Metadata.Entry {
        private val wrapped = key == "wrapped"

        override fun e(builder: x0_2) {
            if (!wrapped) builder.fields[key] = value
        }

        override fun getWrappedMetadataFormat() = if (wrapped) Format(MIME) else null

        override fun getWrappedMetadataBytes() = if (wrapped) value.toByteArray() else null
    }
}
