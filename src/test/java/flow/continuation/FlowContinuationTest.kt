/*
 * Tests ReadonlyStateFlow over StateFlowImpl, and the a3 running-fold flow, under Robolectric. The
 * first test checks that a collector gets the current value and a later one, that value and
 * replayCache follow the state, and how buffer fuses. The second makes every downstream emit
 * suspend, so the running fold's collect must resume from its saved frames.
 */
package flow.continuation

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// Robolectric: kotlinx looks up android.os.Build, which only its sandbox can initialise
@RunWith(RobolectricTestRunner::class)
class FlowContinuationTest {
    @Test
    fun readonlyViewSeesTheCurrentAndLaterValues() = runBlocking {
        val state = StateFlowImpl(1)
        val view = ReadonlyStateFlow(state)
        // UNDISPATCHED collects 1 at once; started later, the collector would see only 2 and keep
        // waiting.
        val seen = async(start = CoroutineStart.UNDISPATCHED) { view.take(2).toList() }
        state.value = 2
        assertEquals(listOf(1, 2), seen.await())
        assertEquals(2, view.value)
        assertEquals(listOf(2), view.replayCache)
        assertSame(view, view.buffer(Channel.CONFLATED)) // fused as kotlinx does: a state flow is conflated already
        assertEquals(2, view.buffer(5).first())
    }

    @Test
    fun collectionSuspendedOnTheStateMachinesCompletesWithTheValuesEmitted() = runBlocking {
        val out = mutableListOf<Any?>()
        a3.RunningFoldFlow(IterableFlow(listOf(1, 2, 3)), 0) { sum, value -> sum as Int + value as Int }.collect {
            delay(1) // each emit suspends, so both frames are resumed
            out += it
        }
        // The values are 0, then 0+1, 1+2 and 3+3.
        assertEquals(listOf(0, 1, 3, 6), out)
    }
}
