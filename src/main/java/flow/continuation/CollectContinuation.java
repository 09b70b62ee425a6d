package flow.continuation;

import app.bridge.ServiceBridge;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectContinuation extends ContinuationImpl {
    public Object result;

    public int label;

    public df.l_2 spilledValue;

    public final ServiceBridge bridge;

    public CollectContinuation(ServiceBridge serviceBridge, Continuation object) {
        super(object);
        bridge = serviceBridge;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        result = object;
        // Stores the resumed result and sets the high bit of label before re-entering
        // bridge.collect with this continuation.
        label |= 0x80000000;

        return bridge.collect(null, this);
    }
}
