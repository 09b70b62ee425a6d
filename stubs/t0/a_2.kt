// Stands in for ExoPlayer's merged listener-event lambdas: 25 reports the player's media metadata, 26 a Metadata.
package t0

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.metadata.Metadata
import t4.b0_2

class a_2(private val target: Any, private val kind: Int) : p6.i.Event {
    override fun invoke(listener: Player.Listener) =
        if (kind == 25) listener.onMediaMetadataChanged((target as b0_2).a.f0) else listener.onMetadata(target as Metadata)
}
