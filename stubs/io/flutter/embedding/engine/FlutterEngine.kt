// Stands in for Flutter's FlutterEngine: no Dart VM; it holds the Dart messenger stand-in and the plugin registry.
package io.flutter.embedding.engine

import android.app.Activity
import android.content.Context
import dart.MessageDispatcher
import io.flutter.embedding.engine.plugins.ActivityAware
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger

class FlutterEngine(context: Context) {
    val dartMessenger = MessageDispatcher()

    /** The messenger of every channel and plugin of this engine. */
    val binaryMessenger: BinaryMessenger = dartMessenger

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

        fun removeAll() {
            detachFromActivity()
            added.forEach { it.onDetachedFromEngine(binding) }
            added.clear()
        }
    }
}
