package flow.continuation;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/** Fusing of state flows with context and buffer operators, handed on to kotlinx (internal there, so from Java). */
public final class StateFlows {
    /** The state flow itself when the operator changes nothing (it is always conflated), else a buffered flow of it. */
    public static Flow fuseStateFlow(StateFlow flow, CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        return StateFlowKt.fuseStateFlow(flow, context, capacity, onBufferOverflow);
    }
}
