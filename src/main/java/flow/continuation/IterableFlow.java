/*
 * Emits every element of an iterable to a collector in iteration order, pausing wherever emit
 * suspends and resuming at the next element. collect handles both the first call and each
 * resumption. A FlowContinuation whose label has its top bit set marks a resumption; otherwise a
 * new frame is made around the caller's continuation.
 */
package flow.continuation;

import java.util.Iterator;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/**
 * Flow of an iterable's values, one emit each (kotlinx {@code Iterable.asFlow}). Its collect is written as the
 * state machine that {@link FlowContinuation} resumes: the iterator and the collector are spilled across each emit.
 */
public final class IterableFlow implements Flow {
    public final Iterable values;

    public IterableFlow(Iterable values) {
        this.values = values;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation completion) {
        FlowContinuation frame;
        if (completion instanceof FlowContinuation && (((FlowContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (FlowContinuation) completion;
            // Clearing the top bit leaves label 1, the resume point; if it stayed set, the switch
            // would throw.
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new FlowContinuation(this, completion);
        }
        Iterator iterator;
        switch (frame.label) {
            case 0:
                iterator = values.iterator();
                break;
            case 1:
                // An exception delivered to the suspended emit is rethrown here.
                ResultKt.throwOnFailure(frame.result);
                iterator = (Iterator) frame.iterator;
                collector = frame.flowCollector;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        while (iterator.hasNext()) {
            // Saved before every emit, because a suspending emit returns and only the frame
            // survives until resumption.
            frame.iterator = iterator;
            frame.flowCollector = collector;
            frame.label = 1;
            if (collector.emit(iterator.next(), frame) == suspended) {
                return suspended;
            }
        }
        return Unit.INSTANCE;
    }
}
