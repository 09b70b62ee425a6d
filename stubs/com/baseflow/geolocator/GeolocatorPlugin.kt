// Stands in for the geolocator_android plugin: its method channel checks the location services and reads
// the last known and the current position of the device.
package com.baseflow.geolocator

import app.plugin.channel.MultiCallbackHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodChannel
import lastlocation.LastLocationHandler
import locationsettings.LocationDispatcher
import locationupdates.Handler

class GeolocatorPlugin : FlutterPlugin {
    private var channel: MethodChannel? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "flutter.baseflow.com/geolocator_android").apply {
            setMethodCallHandler { call, result ->
                val options = Handler.LocationOptions(
                    call.argument<Number>("distanceFilter")?.toFloat() ?: 0f,
                    call.argument<Number>("timeInterval")?.toLong() ?: 0L
                )
                val client = Handler(context, options)
                // Only these three methods are served here; others, such as checkPermission or
                // requestPermission, answer notImplemented, though geolocator_android handles
                // them.
                when (call.method) {
                    "isLocationServiceEnabled" ->
                        client.checkLocationSettings(false).addOnCompleteListener(MultiCallbackHandler(LocationDispatcher(result), 8))
                    "getLastKnownPosition" -> MultiCallbackHandler(LastLocationHandler(result), 10).let {
                        client.getLastLocation().addOnSuccessListener(it).addOnFailureListener(it)
                    }
                    "getCurrentPosition" -> client.startPositionUpdates(LastLocationHandler(result))
                    else -> result.notImplemented()
                }
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
    }
}
