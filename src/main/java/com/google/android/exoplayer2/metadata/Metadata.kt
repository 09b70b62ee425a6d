package com.google.android.exoplayer2.metadata

import com.google.android.exoplayer2.Format
import t4.MediaMetadata

/** The [entries] decoded from one sample, presented at [presentationTimeUs]. */
class Metadata(@JvmField val presentationTimeUs: Long, @JvmField vararg val entries: Entry) {
    /** One decoded item; a wrapped one carries the format and bytes of metadata to decode in turn. */
    interface Entry {
        /** Sets the media metadata fields this entry carries. */
        fun populateMediaMetadata(builder: MediaMetadata.Builder)
        fun getWrappedMetadataFormat(): Format?
        fun getWrappedMetadataBytes(): ByteArray?
    }
}
