package flow.continuation;

import flow.continuation.j;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.flow.FlowCollector;

public final class FlowContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public Object spilledValue;

    public FlowCollector flowCollector;

    public final j collector;

    public FlowContinuation(j flow, Continuation object) {
        super(object);

        collector = flow;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        result = object;
        // Stores the resumed result and sets the high bit of label, then re-enters
        // collector.collect with a null first argument.
        label |= 0x80000000;

        return collector.collect(null, this);
    }
}
