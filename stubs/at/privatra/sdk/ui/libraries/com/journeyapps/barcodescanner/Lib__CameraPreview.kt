// Stands in for zxing-android-embedded's CameraPreview (repackaged): opens the device camera stand-in on resume and
// closes it on pause, keeps the torch setting, and re-opens when the display turned while the camera was open.
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.WindowManager
import android.widget.FrameLayout
import app.bridge.ServiceBridge

open class Lib__CameraPreview @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    /** The state handler: camera results and delayed rotation checks run on it. */
    val stateHandler = Handler(Looper.getMainLooper())
    var cameraInstance: Lib__CameraInstance? = null
        private set
    private var torchOn = false
    private var openedOrientation = -1
    private val rotationListener = Lib__RotationListener()

    val isActive: Boolean get() = cameraInstance != null

    open fun resume() {
        if (cameraInstance != null) return
        openedOrientation = displayRotation()
        rotationListener.listen(context, ServiceBridge(this, 0))
        cameraInstance = Lib__CameraInstance().apply { setTorch(torchOn) }
        previewStarted()
    }

    open fun pause() {
        rotationListener.stop()
        cameraInstance?.close()
        cameraInstance = null
    }

    fun setTorch(on: Boolean) {
        torchOn = on
        cameraInstance?.setTorch(on)
    }

    /** The rotation re-check: an open camera follows a display rotation it was not opened with. */
    fun rotationChanged() {
        if (isActive && displayRotation() != openedOrientation) {
            pause()
            resume()
        }
    }

    protected open fun previewStarted() {}

    @Suppress("DEPRECATION")
    protected fun displayRotation(): Int =
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
}
