package flow.continuation;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.flow.FlowCollector;

public final class FlowContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public Object iterator;

    public FlowCollector flowCollector;

    public final IterableFlow flow;

    public FlowContinuation(IterableFlow flow, Continuation completion) {
        super(completion);

        this.flow = flow;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Stores the resumed result and sets the high bit of label, then re-enters
        // flow.collect with a null first argument.
        label |= 0x80000000;

        return flow.collect(null, this);
    }
}
