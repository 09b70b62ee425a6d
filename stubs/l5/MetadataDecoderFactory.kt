// Stands in for ExoPlayer's MetadataDecoderFactory (DEFAULT): decoders for the formats it knows.
package l5

import com.google.android.exoplayer2.Format
import u7.MetadataDecoder

class MetadataDecoderFactory {
    fun supportsFormat(format: Format) = format.sampleMimeType == TextMetadataDecoder.MIME

    fun createDecoder(format: Format): MetadataDecoder {
        require(supportsFormat(format)) { "Attempted to create decoder for unsupported MIME type: ${format.sampleMimeType}" }
        return TextMetadataDecoder
    }

    companion object {
        @JvmField val DEFAULT = MetadataDecoderFactory()
    }
}
