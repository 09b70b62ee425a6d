// Stands in for the measurement receiver's merged task lambda.
package tasks

import app.receivers.DispatchingReceiver
import app.receivers.MeasurementRuntime

/** Kind 9: [owner] is the runtime, run its triggers work; kind 10: [owner] is the receiver, run its runtime's batch upload. */
class SwitchTask(private val owner: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            9 -> (owner as MeasurementRuntime).onTriggersAvailable()
            10 -> ((owner as DispatchingReceiver).owner as MeasurementRuntime).onBatchesAvailable()
        }
    }
}
