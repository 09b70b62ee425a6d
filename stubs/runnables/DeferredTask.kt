// Stands in for the barcode library's merged lambda Runnables; kind 3 is CameraPreview's delayed rotation re-check.
package runnables

import app.bridge.ServiceBridge
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__CameraPreview

class DeferredTask(private val arg: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            3 -> ((arg as ServiceBridge).target as Lib__CameraPreview).rotationChanged()
        }
    }
}
