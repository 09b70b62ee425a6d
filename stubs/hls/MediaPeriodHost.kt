// Stands in for ExoPlayer's HlsMediaPeriod (one wrapper per rendition, merged track groups) and MediaPeriod.Callback.
package hls

import app.bridge.ServiceBridge
import source.LoadableSource
import source.MediaTrackGroup
import source.MediaTrackGroups

class MediaPeriodHost(private val renditions: List<Array<MediaTrackGroup>>) {
    interface Callback {
        fun onPrepared(period: MediaPeriodHost)
        fun onContinueLoadingRequested(period: MediaPeriodHost)
    }

    lateinit var callback: Callback
    var pendingPrepareCount = 0
    var wrappers: Array<LoadableSource> = arrayOf()
    var trackGroups = MediaTrackGroups(arrayOf())

    /**
     * Takes no start position, unlike ExoPlayer's MediaPeriod.prepare(callback, positionUs).
     */
    fun prepare(callback: Callback) {
        this.callback = callback
        val wrapperCallback = ServiceBridge(this, 0)
        wrappers = renditions.map { LoadableSource(it, wrapperCallback) }.toTypedArray()
        pendingPrepareCount = wrappers.size
        wrappers.forEach { it.continuePreparing() }
    }
}
