// Stands in for ExoPlayer's merged listener-event lambdas: 25 reports the player's media metadata, 26 a Metadata.
package t0

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.metadata.Metadata
import t4.ComponentListener

class ListenerEvent(private val target: Any, private val kind: Int) : p6.ListenerSet.Event {
    override fun invoke(listener: Player.Listener) =
        if (kind == 25) listener.onMediaMetadataChanged((target as ComponentListener).player.mediaMetadata) else listener.onMetadata(target as Metadata)
}
