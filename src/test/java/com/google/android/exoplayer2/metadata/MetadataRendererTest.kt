/*
 * Feeds MetadataRenderer samples through its stream list and records what reaches the player's
 * listener in heard: media metadata field maps and metadata presentation times. renderer starts
 * the stream with offset 1000, and the tests expect that offset to be subtracted from sample
 * times, so 1500 becomes 500. A null looper makes the output arrive during render. The main looper
 * delays it until the looper is idled.
 */
package com.google.android.exoplayer2.metadata

import android.os.Looper
import com.google.android.exoplayer2.BaseRenderer
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.Player
import l5.TextMetadataDecoder.MIME
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import t4.ComponentListener
import t4.ExoPlayerImpl
import t4.MediaMetadata

@RunWith(RobolectricTestRunner::class)
class MetadataRendererTest {
    /**
     * Holds field maps and presentation times in the order the listener hears them.
     */
    private val heard = mutableListOf<Any>()
    private val player = ExoPlayerImpl().apply {
        listeners.add(object : Player.Listener {
            override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) { heard += mediaMetadata.fields }
            override fun onMetadata(metadata: Metadata) { heard += metadata.presentationTimeUs }
        })
    }
    /**
     * The second argument is read back later as the subsample offset, 7.
     */
    private val format = Format(MIME, 7)

    private fun renderer(looper: Looper?) = MetadataRenderer(ComponentListener(player), looper).apply { onStreamChanged(arrayOf(format), 0, 1000) }

    private fun sample(timeUs: Long, text: String, flags: Int = 0) = BaseRenderer.Sample(timeUs, text.toByteArray(), flags)

    @Test
    fun dueMetadataUpdatesThePlayerUntilTheStreamEnds() {
        val r = renderer(null)
        // The nested "wrapped=" entry adds artist=Band to the same map. The last sample carries
        // flag 4 with no text.
        r.stream.addAll(listOf(format, sample(1500, "title=Song\nwrapped=artist=Band"), sample(1600, "title=Song"), sample(1700, "", 4)))
        r.render(1000, 0) // format read
        assertEquals(7L, r.subsampleOffsetUs)
        r.render(1000, 0) // read, not due yet
        assertEquals(500L, r.pendingMetadata.presentationTimeUs)
        assertTrue(heard.isEmpty())
        r.render(1600, 0) // both due, event 14 only when the media metadata changes; then end of stream
        // Samples at 1600 and 1700 become 500 and 600 after the 1000 offset. Only one map is
        // heard, because the second sample repeats the title.
        assertEquals(listOf(mapOf("title" to "Song", "artist" to "Band"), 500L, 600L), heard)
        assertTrue(r.isEnded())
    }

    @Test
    fun outputGoesThroughTheHandlerAtTheRebasedTime() {
        val r = renderer(Looper.getMainLooper())
        r.stream.add(sample(1500, "wrapped=")) // the wrapped metadata decodes to null: the entry is dropped
        r.render(1000, 0)
        assertNull(r.pendingMetadata)
        r.stream.add(sample(1500, "title=A"))
        r.render(1000, 0)
        r.onStreamChanged(arrayOf(format), 0, 1200) // pending 500 rebased to 300
        r.render(1500, 0)
        // With a looper, nothing reaches the listener until that looper runs.
        assertTrue(heard.isEmpty())
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(mapOf("title" to "A"), 300L), heard)
    }

    @Test
    fun supportsFormatsItsDecodersKnow() {
        val r = renderer(null)
        // The known format, the same MIME built with other arguments and a video format must
        // report 4, 2 and 0 in that order.
        assertEquals(listOf(4, 2, 0), listOf(format, Format(MIME, 0, 1), Format("video/avc")).map(r::supportsFormat))
    }
}
