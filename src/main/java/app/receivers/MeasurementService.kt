/*
 * Exposes the runtime's logger and worker as log and scheduler, and offers static initialization
 * checks that delegate to MeasurementRuntime.requireInitialized, so bridge roles can use either
 * set of names.
 */
package app.receivers

import android.content.Context

/** The runtime under the names its bridge roles use. */
class MeasurementService(context: Context) : MeasurementRuntime(context) {
    val log: Monitor get() = logger
    val scheduler: MeasurementWorker get() = worker

    companion object {
        @JvmStatic
        fun ensureInitialized(component: RuntimeComponent?) = MeasurementRuntime.requireInitialized(component)

        @JvmStatic
        fun ensureStorageInitialized(storage: MeasurementStorage?) = MeasurementRuntime.requireInitialized(storage)
    }
}
