// Stands in for ExoPlayer's metadata decoders (ID3, emsg, ...): UTF-8 "key=value" lines, one entry each.
package l5

import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.metadata.Metadata
import t4.MediaMetadata
import u7.MetadataDecoder

object TextMetadataDecoder : MetadataDecoder {
    const val MIME = "text/x-metadata"

    /** The entries of the buffer's lines, or null when it holds none. */
    override fun decode(buffer: MetadataInputBuffer): Metadata? {
        val text = ByteArray(buffer.data.remaining()).also { buffer.data.get(it) }.toString(Charsets.UTF_8)
        val entries = text.lines().filter { it.isNotEmpty() }.map { Entry(it.substringBefore('='), it.substringAfter('=')) }
        return if (entries.isEmpty()) null else Metadata(buffer.timeUs, *entries.toTypedArray())
    }

    /** A media metadata field; keyed "wrapped", metadata of this format held in the value instead. */
    class Entry(val key: String, val value: String) : Metadata.Entry {
        private val wrapped = key == "wrapped"

        override fun populateMediaMetadata(builder: MediaMetadata.Builder) {
            if (!wrapped) builder.fields[key] = value
        }

        override fun getWrappedMetadataFormat() = if (wrapped) Format(MIME) else null

        override fun getWrappedMetadataBytes() = if (wrapped) value.toByteArray() else null
    }
}
