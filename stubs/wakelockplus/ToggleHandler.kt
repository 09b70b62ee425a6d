// Stands in for the wakelock_plus plugin (WakelockPlusPlugin with its WakelockPlusApi and Wakelock):
// keeps the attached activity's screen on.
package wakelockplus

import android.app.Activity
import android.view.WindowManager
import at.privatra.sdk.token.NoActivityException
import io.flutter.embedding.engine.plugins.ActivityAware
import io.flutter.embedding.engine.plugins.FlutterPlugin
import unnamed.ToggleMessage
import unnamed.WakelockPlusApiSetup

/**
 * onAttachedToActivity takes the Activity itself, where Flutter's ActivityAware passes an
 * ActivityPluginBinding.
 */
class ToggleHandler : FlutterPlugin, ActivityAware {
    class Wakelock {
        var activity: Activity? = null
    }

    var wakelock: Wakelock? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        wakelock = Wakelock()
        WakelockPlusApiSetup.setUp(binding.binaryMessenger, this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        WakelockPlusApiSetup.setUp(binding.binaryMessenger, null)
        wakelock = null
    }

    override fun onAttachedToActivity(activity: Activity) {
        wakelock?.activity = activity
    }

    override fun onDetachedFromActivity() {
        wakelock?.activity = null
    }

    /** Adds or clears FLAG_KEEP_SCREEN_ON; throws NoActivityException with no activity attached. */
    fun toggle(message: ToggleMessage) {
        val window = (wakelock!!.activity ?: throw NoActivityException()).window
        if (message.enable!!) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}
