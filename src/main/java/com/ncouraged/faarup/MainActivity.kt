package com.ncouraged.faarup

import app.plugin.channel.MultiCallbackHandler
import com.baseflow.geolocator.GeolocatorPlugin
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.firebase.core.FlutterFirebaseCorePlugin
import wakelockplus.ToggleHandler

/** The launcher: the Flutter host with the app channel and the plugins the app carries. */
class MainActivity : FlutterActivity() {
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        MethodChannel(flutterEngine.binaryMessenger, APP_CHANNEL).setMethodCallHandler(MultiCallbackHandler(this, 0))
        flutterEngine.plugins.add(ToggleHandler())
        flutterEngine.plugins.add(FlutterFirebaseCorePlugin())
        flutterEngine.plugins.add(GeolocatorPlugin())
    }

    companion object {
        /** Dart's `open` and `close` calls arrive here. */
        const val APP_CHANNEL = "com.ncouraged.faarup/app"
    }
}
