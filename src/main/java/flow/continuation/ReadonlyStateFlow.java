/*
 * Exposes a MutableStateFlow as a read-only StateFlow by forwarding collect, getValue and
 * getReplayCache to the delegate cast to StateFlowImpl. The type has no setter, so callers cannot
 * change the value through it.
 */
package flow.continuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.internal.FusibleFlow;

public final class ReadonlyStateFlow implements StateFlow, Flow, FusibleFlow {
    public final MutableStateFlow delegate;

    public ReadonlyStateFlow(MutableStateFlow flow) {
        delegate = flow;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        // At runtime delegate must also be a StateFlowImpl, or this method and getValue throw
        // ClassCastException.
        return ((StateFlowImpl) delegate).collect(collector, continuation);
    }

    /**
     * Fusion goes through StateFlows.fuseStateFlow and passes this wrapper, not the delegate.
     */
    @Override
    public final Flow fuse(CoroutineContext context, int capacity, BufferOverflow onBufferOverflow) {
        return StateFlows.fuseStateFlow(this, context, capacity, onBufferOverflow);
    }

    @Override
    public final Object getValue() {
        return ((StateFlowImpl) delegate).getValue();
    }

    @Override
    public final java.util.List getReplayCache() {
        return ((StateFlowImpl) delegate).getReplayCache();
    }
}
