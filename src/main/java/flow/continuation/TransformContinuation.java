package flow.continuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.flow.FlowCollector;

public final class TransformContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public FlowCollector collector;

    public final a3.RunningFoldFlow flow;

    public TransformContinuation(a3.RunningFoldFlow flow, Continuation completion) {
        super(completion);
        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Stores the resumed result and sets the high bit of label before re-entering
        // flow.collect with this continuation.
        label |= 0x80000000;

        return flow.collect(null, this);
    }
}
