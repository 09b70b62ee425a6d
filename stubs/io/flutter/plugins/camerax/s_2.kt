// Stands in for camera_android_camerax's DeviceOrientationManager and its change callback.
package io.flutter.plugins.camerax

import android.content.Intent
import android.content.IntentFilter
import app.receivers.DispatchingReceiver
import host.HostActivity
import messaging.ChannelHandle
import orientation.ScreenOrientation

/** Sends [a]'s UI orientation to Dart through [b] on every configuration change that alters it; [c] is the last one. */
class s_2(@JvmField val a: HostActivity, @JvmField val b: OrientationCallback) {
    @JvmField var c: ScreenOrientation? = null
    private var receiver: DispatchingReceiver? = null

    /** Registers for configuration changes and reports the current orientation once. */
    fun start() {
        stop()
        val r = DispatchingReceiver(this, 3)
        a.registerReceiver(r, IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED))
        receiver = r
        r.onReceive(a, null)
    }

    fun stop() {
        receiver?.let { a.unregisterReceiver(it) }
        receiver = null
    }
}

/** The change callback: [b] holds the host API whose target is the Flutter API ([t_2]). */
class OrientationCallback(@JvmField val b: ChannelHandle)
