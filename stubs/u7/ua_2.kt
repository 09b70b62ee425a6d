// Stands in for ExoPlayer's MetadataDecoder.
package u7

import com.google.android.exoplayer2.metadata.Metadata

interface ua_2 {
    /** Decodes the buffer's data; null when it holds no metadata. */
    fun a(buffer: l5.c): Metadata?
}
