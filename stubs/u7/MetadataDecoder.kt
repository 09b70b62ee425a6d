// Stands in for ExoPlayer's MetadataDecoder.
package u7

import com.google.android.exoplayer2.metadata.Metadata

interface MetadataDecoder {
    /** Decodes the buffer's data; null when it holds no metadata. */
    fun decode(buffer: l5.MetadataInputBuffer): Metadata?
}
