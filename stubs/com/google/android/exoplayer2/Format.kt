// Stands in for ExoPlayer's Format: sample MIME type, subsample offset (J, µs) and crypto type (a0, 0 = none).
package com.google.android.exoplayer2

class Format(@JvmField val sampleMimeType: String?, @JvmField val J: Long = 0, @JvmField val a0: Int = 0)
