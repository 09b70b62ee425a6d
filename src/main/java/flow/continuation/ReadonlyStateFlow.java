package flow.continuation;

import flow.continuation.b0_2;
import flow.continuation.c0_2;
import flow.continuation.x_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.internal.FusibleFlow;

/**
 * Read-only view over delegate. Only collect, fuse and getValue are exposed, with no way to set
 * the value.
 */
public final class ReadonlyStateFlow implements StateFlow, Flow, FusibleFlow {
    public final x_2 delegate;

    public ReadonlyStateFlow(x_2 flow) {
        delegate = flow;
    }

    @Override
    public final Object collect(FlowCollector collector, Continuation continuation) {
        // At runtime delegate must also be a b0_2, or this method and getValue throw
        // ClassCastException.
        return ((b0_2) delegate).collect(collector, continuation);
    }

    @Override
    public final Flow fuse(CoroutineContext coroutineContext, int fuseMode, BufferOverflow capacity) {
        return c0_2.i(this, coroutineContext, fuseMode, capacity);
    }

    @Override
    public final Object getValue() {
        return ((b0_2) delegate).getValue();
    }

    @Override
    public final java.util.List getReplayCache() {
        return ((b0_2) delegate).getReplayCache();
    }
}
