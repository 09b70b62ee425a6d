package app.receivers

import android.os.Handler
import android.os.HandlerThread

/** Runs the runtime's work in order on one worker thread, started on first use. */
class MeasurementWorker(runtime: MeasurementRuntime) : RuntimeComponent(runtime) {

    private val handler by lazy { Handler(HandlerThread("Measurement Worker").apply { start() }.looper) }

    fun post(task: Runnable) {
        ensureInitialized()
        handler.post(task)
    }

    fun checkOnWorkerThread() {
        if (Thread.currentThread() != handler.looper.thread) throw IllegalStateException("Call expected from worker thread")
    }

    override fun onInitialize() = false
}
