// Stands in for kotlinx.coroutines' runningFold (scan) flow, whose collect is a hand-written state machine.
package a3;

import flow.continuation.TransformContinuation;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.FlowCollector;

/** Emits the initial value, then for each upstream value the operation applied to the last result and it. */
public final class RunningFoldFlow implements Flow {
    public final Flow upstream;
    public final Object initial;
    public final Function2 operation;

    public RunningFoldFlow(Flow upstream, Object initial, Function2 operation) {
        this.upstream = upstream;
        this.initial = initial;
        this.operation = operation;
    }

    @Override
    public Object collect(FlowCollector collector, Continuation completion) {
        TransformContinuation frame;
        if (completion instanceof TransformContinuation && (((TransformContinuation) completion).label & Integer.MIN_VALUE) != 0) {
            frame = (TransformContinuation) completion;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new TransformContinuation(this, completion);
        }
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (frame.label) {
            case 0:
                frame.collector = collector;
                frame.label = 1;
                if (collector.emit(initial, frame) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(frame.result);
                collector = frame.collector;
                break;
            case 2:
                ResultKt.throwOnFailure(frame.result);
                return Unit.INSTANCE;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        FlowCollector downstream = collector;
        Object[] last = {initial};
        frame.label = 2;
        // The operation is called as a plain two-argument function, so it cannot suspend, and
        // downstream is called directly. kotlinx's runningFold takes a suspend operation and wraps
        // emits in its flow builder's context checks.
        if (upstream.collect((value, next) -> downstream.emit(last[0] = operation.invoke(last[0], value), next), frame) == suspended) {
            return suspended;
        }
        return Unit.INSTANCE;
    }
}
