// Stands in for ExoPlayer's ListenerSet: queued events go to every listener on flush.
package p6

import com.google.android.exoplayer2.Player

class ListenerSet {
    fun interface Event {
        fun invoke(listener: Player.Listener)
    }

    private val listeners = mutableListOf<Player.Listener>()
    private val queue = ArrayDeque<Event>()

    fun add(listener: Player.Listener) {
        listeners += listener
    }

    /** Queues the event (its flag is not used here). */
    fun queueEvent(eventFlag: Int, event: Event) {
        queue += event
    }

    /** Hands the queued events to the listeners, in order. */
    fun flushEvents() {
        while (queue.isNotEmpty()) listeners.forEach(queue.removeFirst()::invoke)
    }
}
