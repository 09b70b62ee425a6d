// Stands in for zxing-android-embedded's RotationListener (repackaged): tells its callback each new display rotation.
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Handler
import android.os.Looper
import android.view.Display

/**
 * Rotation is checked on display-change events here, while zxing-android-embedded checks it on
 * each OrientationEventListener reading; in both, only a changed rotation reaches the callback.
 */
class Lib__RotationListener : DisplayManager.DisplayListener {
    private var displays: DisplayManager? = null
    private var callback: Lib__RotationCallback? = null
    private var lastRotation = -1

    fun listen(context: Context, callback: Lib__RotationCallback) {
        stop()
        this.callback = callback
        displays = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        displays!!.registerDisplayListener(this, Handler(Looper.getMainLooper()))
        lastRotation = rotation()
    }

    fun stop() {
        displays?.unregisterDisplayListener(this)
        displays = null
        callback = null
    }

    override fun onDisplayChanged(displayId: Int) {
        val rotation = rotation()
        if (rotation != lastRotation) {
            lastRotation = rotation
            callback?.onRotationChanged(rotation)
        }
    }

    override fun onDisplayAdded(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) {}

    private fun rotation() = displays!!.getDisplay(Display.DEFAULT_DISPLAY).rotation
}
