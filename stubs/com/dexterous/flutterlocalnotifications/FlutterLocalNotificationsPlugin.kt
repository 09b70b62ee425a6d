// Stands in for flutter_local_notifications' FlutterLocalNotificationsPlugin and PermissionRequestListener: the notification permission request.
package com.dexterous.flutterlocalnotifications

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import app.bridge.ServiceBridge
import io.flutter.embedding.engine.plugins.ActivityAware
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

/** fail ends the request (another is in progress); complete ends it with whether notifications may be shown. */
interface PermissionRequestListener {
    fun fail()
    fun complete(granted: Boolean)
}

class FlutterLocalNotificationsPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler, PluginRegistry.RequestPermissionsResultListener {
    private var activity: Activity? = null
    private var pending: PermissionRequestListener? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) =
        MethodChannel(binding.binaryMessenger, "dexterous.com/flutter/local_notifications").setMethodCallHandler(this)

    /**
     * This is empty here, so the channel keeps this handler; flutter_local_notifications clears
     * its channel handler on detach.
     */
    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onAttachedToActivity(activity: Activity) {
        this.activity = activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Only requestNotificationsPermission is served here; every other call, such as initialize
        // or show, answers notImplemented, unlike flutter_local_notifications.
        if (call.method != "requestNotificationsPermission") return result.notImplemented()
        val listener: PermissionRequestListener = ServiceBridge(result, 0)
        val activity = activity!!
        when {
            pending != null -> listener.fail()
            Build.VERSION.SDK_INT < 33 -> listener.complete(NotificationManagerCompat.from(activity).areNotificationsEnabled())
            ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED -> listener.complete(true)
            else -> {
                pending = listener
                ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), REQUEST_CODE)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray): Boolean {
        val listener = pending.takeIf { requestCode == REQUEST_CODE } ?: return false
        pending = null
        listener.complete(grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED)
        return true
    }

    companion object {
        const val REQUEST_CODE = 1
    }
}
