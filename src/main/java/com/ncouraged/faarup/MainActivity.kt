/*
 * Flutter host activity. When the engine is configured, it routes calls on the app method channel
 * to a MultiCallbackHandler built with this activity, adds a fixed set of plugins to the engine,
 * and builds a TextInputPlugin on the window's decor view with a TextInputChannel over the
 * engine's messenger.
 */
package com.ncouraged.faarup

import app.plugin.channel.MultiCallbackHandler
import channels.TextInputChannel
import com.baseflow.geolocator.GeolocatorPlugin
import com.dexterous.flutterlocalnotifications.FlutterLocalNotificationsPlugin
import dev.steenbakker.mobile_scanner.MobileScannerPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.editing.TextInputPlugin
import io.flutter.plugins.camerax.CameraAndroidCameraxPlugin
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingPlugin
import wakelockplus.ToggleHandler

/** The launcher: the Flutter host with the app channel and the plugins the app carries. */
class MainActivity : FlutterActivity() {
    /** The text-input plugin of the host's view (Flutter's view holds one). */
    lateinit var textInput: TextInputPlugin
        /**
         * Set only in configureFlutterEngine; reading it before that throws
         * UninitializedPropertyAccessException.
         */
        private set

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        // The base configuration runs first; the channel, plugins and text input are set up on the
        // same engine after it.
        super.configureFlutterEngine(flutterEngine)
        // Dart calls on APP_CHANNEL are delivered to the handler through the engine's binary
        // messenger.
        MethodChannel(flutterEngine.binaryMessenger, APP_CHANNEL).setMethodCallHandler(MultiCallbackHandler(this, 0))
        flutterEngine.plugins.add(ToggleHandler())
        flutterEngine.plugins.add(FlutterFirebaseCorePlugin())
        flutterEngine.plugins.add(GeolocatorPlugin())
        flutterEngine.plugins.add(FlutterFirebaseMessagingPlugin())
        flutterEngine.plugins.add(MobileScannerPlugin())
        flutterEngine.plugins.add(FlutterLocalNotificationsPlugin())
        flutterEngine.plugins.add(CameraAndroidCameraxPlugin())
        // The plugin is bound to the decor view, not to a Flutter view.
        textInput = TextInputPlugin(window.decorView, TextInputChannel(flutterEngine.binaryMessenger))
    }

    companion object {
        /** Dart's `open` and `close` calls arrive here. */
        const val APP_CHANNEL = "com.ncouraged.faarup/app"
    }
}
