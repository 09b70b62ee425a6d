// Stands in for ExoPlayer's Player.Listener: the callbacks metadata output reaches.
package com.google.android.exoplayer2

import com.google.android.exoplayer2.metadata.Metadata

interface Player {
    interface Listener {
        fun onMediaMetadataChanged(mediaMetadata: t4.MediaMetadata)
        fun onMetadata(metadata: Metadata)
    }
}
