// Stands in for camera_android_camerax's DeviceOrientationManager and its change callback.
package io.flutter.plugins.camerax

import android.content.Intent
import android.content.IntentFilter
import app.receivers.DispatchingReceiver
import host.HostActivity
import messaging.ChannelHandle
import orientation.ScreenOrientation

/**
 * Sends [activity]'s UI orientation to Dart through [deviceOrientationChangeCallback] on every configuration change
 * that alters it; [lastOrientation] is the last one.
 */
class DeviceOrientationManager(@JvmField val activity: HostActivity, @JvmField val deviceOrientationChangeCallback: OrientationCallback) {
    @JvmField var lastOrientation: ScreenOrientation? = null
    private var receiver: DispatchingReceiver? = null

    /** Registers for configuration changes and reports the current orientation once. */
    fun start() {
        stop()
        val r = DispatchingReceiver(this, 3)
        activity.registerReceiver(r, IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED))
        receiver = r
        r.onReceive(activity, null)
    }

    fun stop() {
        receiver?.let { activity.unregisterReceiver(it) }
        receiver = null
    }
}

/** The change callback: [hostApi] holds the host API whose target is the Flutter API ([DeviceOrientationManagerFlutterApi]). */
class OrientationCallback(@JvmField val hostApi: ChannelHandle)
