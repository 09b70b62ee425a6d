package com.google.android.exoplayer2.metadata

import com.google.android.exoplayer2.Format
import t4.x0_2

/** The entries [a] decoded from one sample, presented at [b] (µs). */
class Metadata(@JvmField val b: Long, @JvmField vararg val a: Entry) {
    /** One decoded item; a wrapped one carries the format and bytes of metadata to decode in turn. */
    interface Entry {
        /** Sets the media metadata fields this entry carries. */
        fun e(builder: x0_2)
        fun getWrappedMetadataFormat(): Format?
        fun getWrappedMetadataBytes(): ByteArray?
    }
}
