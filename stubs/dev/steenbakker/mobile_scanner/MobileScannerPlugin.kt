// Stands in for mobile_scanner's MobileScannerPlugin with MobileScannerPermissions: the scanner channel's camera permission request.
package dev.steenbakker.mobile_scanner

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import app.bridge.ServiceBridge
import io.flutter.embedding.engine.plugins.ActivityAware
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class MobileScannerPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, PluginRegistry.RequestPermissionsResultListener {
    private var activity: Activity? = null
    private var pending: ServiceBridge? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) =
        MethodChannel(binding.binaryMessenger, "dev.steenbakker.mobile_scanner/scanner/method").setMethodCallHandler(this)

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onAttachedToActivity(activity: Activity) {
        this.activity = activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /** "request" answers true when the camera may be used, false when the user denied it. */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only "request" is served here; calls such as "start", "stop" or "toggleTorch" answer
        // notImplemented, though mobile_scanner handles them.
        if (call.method != "request") return result.notImplemented()
        val callback = ServiceBridge(result, 0)
        val activity = activity!!
        when {
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED -> callback.onPermissionResult(null)
            pending != null -> callback.onPermissionResult("MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING")
            else -> {
                pending = callback
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        val callback = pending.takeIf { requestCode == REQUEST_CODE } ?: return false
        pending = null
        val granted = grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED
        callback.onPermissionResult(if (granted) null else "MOBILE_SCANNER_CAMERA_PERMISSION_DENIED")
        return true
    }

    companion object {
        const val REQUEST_CODE = 0x0786
    }
}
