// Stands in for ExoPlayer's StreamVolumeManager.
package events

import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.os.Handler
import app.receivers.DispatchingReceiver

/** Follows one audio stream's volume and mute state, telling [listener] (volume, muted) when either changes. */
class BroadcastHost(context: Context, @JvmField val handler: Handler, private val streamType: Int, private val listener: (Int, Boolean) -> Unit) {
    private val audio = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var volume = audio.getStreamVolume(streamType)
    private var muted = audio.isStreamMute(streamType)

    /**
     * This stub has no release, so the receiver stays registered; ExoPlayer's StreamVolumeManager
     * unregisters it in release().
     */
    init {
        context.registerReceiver(DispatchingReceiver(this, 6), IntentFilter("android.media.VOLUME_CHANGED_ACTION"))
    }

    fun updateVolumeAndNotifyIfChanged() {
        val newVolume = audio.getStreamVolume(streamType)
        val newMuted = audio.isStreamMute(streamType)
        if (newVolume == volume && newMuted == muted) return
        volume = newVolume
        muted = newMuted
        listener(newVolume, newMuted)
    }
}
