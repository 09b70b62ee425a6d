// Stands in for firebase_core's Android plugin: its initializeCore call answers the default app's config,
// read from the app's Firebase option strings; initializeApp answers the named app's config with the options Dart sends.
package io.flutter.plugins.firebase.core

import errors.ErrorMapper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import plugin.codec.PluginConfig
import plugin.codec.PluginMessageCodec
import plugin.codec.PluginOptions

class FlutterFirebaseCorePlugin : FlutterPlugin {
    private val channels = ArrayList<BasicMessageChannel<Any?>>()

    private fun app(name: String, options: PluginOptions) = PluginConfig().also {
        it.name = name
        it.options = options
        it.enabled = true
        it.pluginConstants = HashMap()
    }

    private fun serve(binding: FlutterPlugin.FlutterPluginBinding, name: String, answer: (List<*>) -> Any) {
        channels += BasicMessageChannel<Any?>(binding.binaryMessenger, name, PluginMessageCodec.INSTANCE).apply {
            setMessageHandler { message, reply ->
                reply.reply(try {
                    listOf(answer(message as List<*>? ?: emptyList<Any>()))
                } catch (e: Exception) {
                    ErrorMapper.map(e)
                })
            }
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        // Any missing string resource makes getString throw, so the call answers an error where
        // firebase_core reports no default app or a null option.
        fun string(name: String) = context.getString(context.resources.getIdentifier(name, "string", context.packageName))
        serve(binding, CHANNEL) {
            listOf(app("[DEFAULT]", PluginOptions(string("google_api_key"), string("google_app_id"),
                string("gcm_defaultSenderId"), string("project_id"), storageBucket = string("google_storage_bucket"))))
        }
        // The app is echoed back, not registered, so initializeCore still answers only [DEFAULT],
        // whereas firebase_core lists every initialized app.
        serve(binding, INITIALIZE_APP) { app(it[0] as String, it[1] as PluginOptions) }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channels.forEach { it.setMessageHandler(null) }
    }

    companion object {
        const val CHANNEL = "dev.flutter.pigeon.firebase_core_platform_interface.FirebaseCoreHostApi.initializeCore"
        const val INITIALIZE_APP = "dev.flutter.pigeon.firebase_core_platform_interface.FirebaseCoreHostApi.initializeApp"
    }
}
