// Stands in for ExoPlayer's MetadataDecoderFactory (DEFAULT = a): decoders for the formats it knows.
package l5

import com.google.android.exoplayer2.Format
import u7.ua_2

class b {
    fun b(format: Format) = format.sampleMimeType == TextMetadataDecoder.MIME

    fun a(format: Format): ua_2 {
        require(b(format)) { "Attempted to create decoder for unsupported MIME type: ${format.sampleMimeType}" }
        return TextMetadataDecoder
    }

    companion object {
        @JvmField val a = b()
    }
}
