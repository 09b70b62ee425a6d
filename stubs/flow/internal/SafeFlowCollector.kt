// Stands in for kotlinx.coroutines' internal SafeCollector: emits only from the coroutine that collects.
package flow.internal

import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext

class SafeFlowCollector(private val collector: FlowCollector<Any?>, private val collectContext: CoroutineContext) : FlowCollector<Any?> {
    private var released = false

    override suspend fun emit(value: Any?) {
        val context = currentCoroutineContext()
        context.ensureActive()
        // Only the Job and the interceptor are compared here; kotlinx.coroutines' SafeCollector
        // checks every element of the context.
        check(!released && context[Job] === collectContext[Job] &&
            context[ContinuationInterceptor] === collectContext[ContinuationInterceptor]) {
            "Flow invariant is violated: emission from another coroutine or after collect has ended is not allowed"
        }
        collector.emit(value)
    }

    fun releaseIntercepted() {
        released = true
    }
}
