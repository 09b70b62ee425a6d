// Stands in for camera_android_camerax's plugin, reduced to its device orientation host API.
package io.flutter.plugins.camerax

import android.app.Activity
import channels.BinaryChannel
import channels.DefaultCodec
import host.HostActivity
import io.flutter.embedding.engine.plugins.ActivityAware
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import messaging.ChannelHandle

/** Dart starts and stops the orientation manager of the attached [HostActivity]; changes go back through [DeviceOrientationManagerFlutterApi]. */
class CameraAndroidCameraxPlugin : FlutterPlugin, ActivityAware {
    private var activity: HostActivity? = null
    private var manager: DeviceOrientationManager? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger = object : BinaryChannel, BinaryMessenger by binding.binaryMessenger {}
        val hostApi = channel(messenger, "startListeningForDeviceOrientationChange") { hostApi ->
            stop()
            manager = activity?.let { DeviceOrientationManager(it, OrientationCallback(hostApi)).apply { start() } }
        }
        hostApi.target = DeviceOrientationManagerFlutterApi(messenger)
        channel(messenger, "stopListeningForDeviceOrientationChange") { stop() }
    }

    private fun channel(messenger: BinaryChannel, method: String, action: (ChannelHandle) -> Unit) =
        ChannelHandle(messenger, "dev.flutter.pigeon.DeviceOrientationManagerHostApi.$method", DefaultCodec(), null).apply {
            // An exception from action escapes uncaught here, whereas pigeon-generated handlers
            // catch it and reply with the wrapped error list.
            setMessageHandler { _, reply ->
                action(this)
                reply.reply(listOf(null))
            }
        }

    private fun stop() {
        manager?.stop()
        manager = null
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) = stop()

    override fun onAttachedToActivity(activity: Activity) {
        this.activity = activity as? HostActivity
    }

    override fun onDetachedFromActivity() {
        stop()
        activity = null
    }
}
