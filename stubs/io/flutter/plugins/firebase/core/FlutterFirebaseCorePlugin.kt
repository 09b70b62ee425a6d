// Stands in for firebase_core's Android plugin: its initializeCore call answers the default app's config,
// read from the app's Firebase option strings.
package io.flutter.plugins.firebase.core

import errors.ErrorMapper
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BasicMessageChannel
import plugin.codec.PluginConfig
import plugin.codec.PluginMessageCodec
import plugin.codec.PluginOptions

class FlutterFirebaseCorePlugin : FlutterPlugin {
    private var channel: BasicMessageChannel<Any?>? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        fun string(name: String) = context.getString(context.resources.getIdentifier(name, "string", context.packageName))
        channel = BasicMessageChannel<Any?>(binding.binaryMessenger, CHANNEL, PluginMessageCodec.INSTANCE).apply {
            setMessageHandler { _, reply ->
                reply.reply(try {
                    val app = PluginConfig()
                    app.name = "[DEFAULT]"
                    app.options = PluginOptions(string("google_api_key"), string("google_app_id"),
                        string("gcm_defaultSenderId"), string("project_id"), storageBucket = string("google_storage_bucket"))
                    app.enabled = true
                    app.pluginConstants = HashMap()
                    listOf(listOf(app))
                } catch (e: Exception) {
                    ErrorMapper.map(e)
                })
            }
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMessageHandler(null)
    }

    companion object {
        const val CHANNEL = "dev.flutter.pigeon.firebase_core_platform_interface.FirebaseCoreHostApi.initializeCore"
    }
}
