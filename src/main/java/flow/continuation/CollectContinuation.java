/*
 * Holds the suspended state of bridge.collect: the resumed result, a label and a spilled
 * collector. On resume, invokeSuspend stores the result, sets the label's high bit and calls
 * bridge.collect again, passing itself.
 */
package flow.continuation;

import app.bridge.ServiceBridge;

import flow.internal.SafeFlowCollector;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public SafeFlowCollector spilledValue;

    public final ServiceBridge bridge;

    public CollectContinuation(ServiceBridge serviceBridge, Continuation completion) {
        super(completion);
        bridge = serviceBridge;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;

        return bridge.collect(null, this);
    }
}
