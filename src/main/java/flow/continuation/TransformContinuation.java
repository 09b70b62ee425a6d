package flow.continuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.flow.FlowCollector;

public final class TransformContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public FlowCollector pointer;

    public final a3.c collector;

    public TransformContinuation(a3.c flow, Continuation object) {
        super(object);
        collector = flow;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        result = object;
        // Stores the resumed result and sets the high bit of label before re-entering
        // collector.collect with this continuation.
        label |= 0x80000000;

        return collector.collect(null, this);
    }
}
