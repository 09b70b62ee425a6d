// Stands in for ExoPlayer's ExoPlayerImpl: its media metadata (from metadata, and as reported) and listeners.
package t4

class ExoPlayerImpl {
    @JvmField var staticAndDynamicMediaMetadata = MediaMetadata(MediaMetadata.Builder())
    @JvmField var mediaMetadata = staticAndDynamicMediaMetadata
    @JvmField val listeners = p6.ListenerSet()

    /** No media item is playing here, so it adds nothing to [staticAndDynamicMediaMetadata]. */
    fun buildUpdatedMediaMetadata() = staticAndDynamicMediaMetadata
}
