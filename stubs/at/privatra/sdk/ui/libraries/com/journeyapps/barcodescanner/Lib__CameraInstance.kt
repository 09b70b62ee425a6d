// Stands in for the device camera behind zxing-android-embedded's CameraInstance: open until closed, with a torch;
// a caller (the device) hands it preview frames as luminance-first (NV21 Y plane) bytes.
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner

class Lib__CameraInstance {
    private var open = true
    private var preview: ((ByteArray, Int, Int) -> Unit)? = null
    var isTorchOn = false
        private set

    fun setTorch(on: Boolean) {
        if (open) isTorchOn = on
    }

    /** The next frame goes to [callback], once. */
    fun requestPreview(callback: (ByteArray, Int, Int) -> Unit) {
        if (open) preview = callback
    }

    /** Hands one frame to the waiting preview request; false when none waits (closed, or not asked for). */
    fun pushFrame(data: ByteArray, width: Int, height: Int): Boolean {
        val callback = preview ?: return false
        preview = null
        callback(data, width, height)
        return true
    }

    fun close() {
        open = false
        isTorchOn = false
        preview = null
    }
}
