// Stands in for ExoPlayer's Format: sample MIME type, subsample offset (µs) and crypto type (0 = none).
package com.google.android.exoplayer2

class Format(@JvmField val sampleMimeType: String?, @JvmField val subsampleOffsetUs: Long = 0, @JvmField val cryptoType: Int = 0)
