// Stands in for ExoPlayer's HlsSampleStreamWrapper with its Callback, TrackGroup and TrackGroupArray.
package source

import app.bridge.ServiceBridge

interface LoaderCallback {
    fun onContinueLoadingRequested(source: LoadableSource)
}

class MediaTrackGroup(@JvmField val id: String)

class MediaTrackGroups(private val groups: Array<out MediaTrackGroup?>) {
    @JvmField val length = groups.size
    fun get(index: Int): MediaTrackGroup = groups[index]!!
}

/** One rendition's wrapper: its track groups are known once it has prepared. */
class LoadableSource(private val groups: Array<MediaTrackGroup>, private val callback: ServiceBridge) {
    lateinit var trackGroups: MediaTrackGroups
    private var prepared = false

    fun continuePreparing() {
        trackGroups = MediaTrackGroups(groups)
        prepared = true
        callback.assembleResults()
    }

    fun continueLoading() = callback.onContinueLoadingRequested(this)

    fun assertPrepared() = check(prepared)
}
