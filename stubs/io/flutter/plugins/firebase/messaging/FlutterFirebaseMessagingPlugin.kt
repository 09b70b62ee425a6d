// Stands in for flutterfire's FlutterFirebaseMessagingPlugin and FlutterFirebaseMessagingReceiver: received messages are kept in the message store, and the one whose notification opened the app is Dart's initial message.
package io.flutter.plugins.firebase.messaging

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.bridge.ServiceBridge
import io.flutter.embedding.engine.plugins.ActivityAware
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import support.ContextHolder

class FlutterFirebaseMessagingPlugin : FlutterPlugin, ActivityAware, MethodChannel.MethodCallHandler {
    private var activity: Activity? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        ContextHolder.applicationContext = binding.applicationContext
        MethodChannel(binding.binaryMessenger, "plugins.flutter.io/firebase_messaging").setMethodCallHandler(this)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

    override fun onAttachedToActivity(activity: Activity) {
        this.activity = activity
    }

    override fun onDetachedFromActivity() {
        activity = null
    }

    /** The stored message named by the launch intent, once: it leaves the store when read. */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method != "Messaging#getInitialMessage") return result.notImplemented()
        val id = activity?.intent?.getStringExtra(MESSAGE_ID) ?: return result.success(null)
        val store = ServiceBridge.getSharedInstance()
        val message = store.loadStoredMessage(id)?.get("message")
        store.removeNotificationId(id)
        result.success(message)
    }

    companion object {
        const val MESSAGE_ID = "google.message_id"
    }
}

/** Keeps a received message under its id, as JSON, and appends "id," to the notification ids. */
class FlutterFirebaseMessagingReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        ContextHolder.applicationContext = context.applicationContext
        val extras = intent.extras ?: return
        val id = extras.getString(FlutterFirebaseMessagingPlugin.MESSAGE_ID) ?: return
        val data = JSONObject()
        extras.keySet().filterNot { it.startsWith("google.") || it.startsWith("gcm.") }.forEach { data.put(it, extras.getString(it)) }
        val prefs = ServiceBridge.getSharedInstance().getPreferences()
        prefs.edit().putString(id, JSONObject().put("messageId", id).put("data", data).toString())
            .putString("notification_ids", prefs.getString("notification_ids", "") + id + ",").apply()
    }
}
