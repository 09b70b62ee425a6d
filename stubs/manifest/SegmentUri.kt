// Stands in for ExoPlayer's DASH RangedUri: a byte range of a media file.
package manifest

class SegmentUri(@JvmField val start: Long, @JvmField val length: Long, @JvmField val referenceUri: String)
