// Stands in for Flutter's FlutterEngine: no Dart VM; it holds the Dart messenger stand-in and the plugin registry.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import app.bridge.ServiceBridge
import dart.MessageDispatcher
import io.flutter.embedding.engine.plugins.ActivityAware
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.PluginRegistry

class FlutterEngine(context: Context) {
    val dartMessenger = MessageDispatcher()

    /** The messenger of every channel and plugin of this engine. */
    val binaryMessenger: BinaryMessenger = ServiceBridge(dartMessenger, 0)

    val plugins = Plugins(FlutterPlugin.FlutterPluginBinding(context.applicationContext, binaryMessenger))

    /** Detaches the plugins from the activity, then from the engine. */
    fun destroy() = plugins.removeAll()

    /** The added plugins; ActivityAware ones learn the activity the engine is attached to. */
    class Plugins(private val binding: FlutterPlugin.FlutterPluginBinding) {
        private val added = ArrayList<FlutterPlugin>()
        private var activity: Activity? = null

        fun add(plugin: FlutterPlugin) {
            added.add(plugin)
            plugin.onAttachedToEngine(binding)
            activity?.let { (plugin as? ActivityAware)?.onAttachedToActivity(it) }
        }

        fun attachToActivity(activity: Activity) {
            this.activity = activity
            added.forEach { (it as? ActivityAware)?.onAttachedToActivity(activity) }
        }

        fun detachFromActivity() {
            activity = null
            added.forEach { (it as? ActivityAware)?.onDetachedFromActivity() }
        }

        /** The permission request's outcome goes to the plugins until one of them owns the request. */
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
            added.any { (it as? PluginRegistry.RequestPermissionsResultListener)?.onRequestPermissionsResult(requestCode, permissions, grantResults) == true }

        fun removeAll() {
            detachFromActivity()
            added.forEach { it.onDetachedFromEngine(binding) }
            added.clear()
        }
    }
}
