// Stands in for Play services Tasks: TaskCompletionSource with its Task, the On*Listener interfaces and Tasks.await.
package tasks

import app.bridge.ServiceBridge
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException

interface SuccessListener {
    fun onSuccess(result: Any?)
}

interface FailureListener {
    fun onFailure(exception: Exception)
}

interface CancelListener {
    fun onCanceled()
}

class CompletionSource {
    var isComplete = false
        private set
    var result: Any? = null
        private set
    var exception: Exception? = null
        private set
    private val pending = ArrayList<() -> Unit>()

    fun trySetResult(value: Any?) = complete(value, null)

    fun trySetException(error: Exception) = complete(null, error)

    /**
     * Listeners run on the thread that adds them or completes the task, unlike Play services,
     * which calls them on the main thread.
     */
    fun addOnSuccessListener(listener: SuccessListener) = whenComplete { if (exception == null) listener.onSuccess(result) }

    fun addOnFailureListener(listener: FailureListener) = whenComplete { exception?.let(listener::onFailure) }

    private fun whenComplete(action: () -> Unit): CompletionSource {
        synchronized(this) {
            if (!isComplete) {
                pending.add(action)
                return this
            }
        }
        action()
        return this
    }

    private fun complete(value: Any?, error: Exception?): Boolean {
        synchronized(this) {
            if (isComplete) return false
            isComplete = true
            result = value
            exception = error
        }
        pending.forEach { it() }
        pending.clear()
        return true
    }
}

object Tasks {
    /** Blocks until the task completes; a failure comes out as an ExecutionException. */
    @JvmStatic
    fun await(task: CompletionSource): Any? {
        // There is no main-thread check here, unlike Play services' Tasks.await, which throws
        // IllegalStateException on the main thread.
        if (!task.isComplete) {
            val waiter = ServiceBridge(17)
            task.addOnSuccessListener(waiter).addOnFailureListener(waiter)
            (waiter.target as CountDownLatch).await()
        }
        task.exception?.let { throw ExecutionException(it) }
        return task.result
    }
}
