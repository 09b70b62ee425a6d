// Stands in for ExoPlayer's text Subtitle: cues by playback time.
package captions

interface CaptionTrack {
    fun getCues(timeUs: Long): List<*>
    fun getEventTime(index: Int): Long
    fun getEventTimeCount(): Int
    fun getNextEventTimeIndex(timeUs: Long): Int
}
