// Stands in for Flutter's FlutterActivity: it creates an engine, attaches it and lets the app configure it;
// there is no Flutter view. Key events go to the framework first, as Flutter's key event channel sends them.
package io.flutter.embedding.android

import android.os.Bundle
import android.view.KeyEvent
import app.plugin.channel.MultiCallbackHandler
import com.google.android.gms.internal.measurement.EventResponseHandler
import host.HostActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.JSONMessageCodec
import keyevent.KeyEventHolder
import org.json.JSONObject

open class FlutterActivity : HostActivity() {
    lateinit var flutterEngine: FlutterEngine
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        flutterEngine = FlutterEngine(this)
        flutterEngine.plugins.attachToActivity(this)
        configureFlutterEngine(flutterEngine)
    }

    open fun configureFlutterEngine(flutterEngine: FlutterEngine) {}

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        flutterEngine.plugins.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDestroy() {
        flutterEngine.destroy()
        super.onDestroy()
    }

    /** The framework answers {"handled": bool}; an event it leaves unhandled gets the activity's own handling. */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val message = JSONObject()
            .put("type", if (event.action == KeyEvent.ACTION_UP) "keyup" else "keydown")
            .put("keymap", "android")
            .put("keyCode", event.keyCode)
            .put("scanCode", event.scanCode)
            .put("metaState", event.metaState)
            .put("codePoint", event.unicodeChar)
        val responder = EventResponseHandler { handled -> if (!handled) super.dispatchKeyEvent(event) }
        BasicMessageChannel(flutterEngine.binaryMessenger, "flutter/keyevent", JSONMessageCodec)
            .send(message, MultiCallbackHandler(KeyEventHolder(responder), 0))
        return true
    }
}
