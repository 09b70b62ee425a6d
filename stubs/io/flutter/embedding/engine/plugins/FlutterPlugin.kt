// Stands in for Flutter's FlutterPlugin (with its binding) and ActivityAware plugin interfaces.
package io.flutter.embedding.engine.plugins

import android.app.Activity
import android.content.Context
import io.flutter.plugin.common.BinaryMessenger

interface FlutterPlugin {
    fun onAttachedToEngine(binding: FlutterPluginBinding)
    fun onDetachedFromEngine(binding: FlutterPluginBinding)

    class FlutterPluginBinding(val applicationContext: Context, val binaryMessenger: BinaryMessenger)
}

/** A plugin that follows the activity its engine is attached to. */
interface ActivityAware {
    fun onAttachedToActivity(activity: Activity)
    fun onDetachedFromActivity()
}
