// Stands in for zxing-android-embedded's InactivityTimer (repackaged).
package at.privatra.sdk.ui.libraries.com.google.zxing.client.android

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import app.receivers.DispatchingReceiver

/** Runs [callback] after five minutes without [activity] while the device is on battery. */
class Lib__InactivityTimer(private val context: Context, private val callback: Runnable) {
    @JvmField val handler = Handler(Looper.getMainLooper())
    private val receiver = DispatchingReceiver(this, 2)
    private var registered = false
    private var onBattery = false

    fun start() {
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        registered = true
        activity()
    }

    fun activity() {
        handler.removeCallbacks(callback)
        if (onBattery) handler.postDelayed(callback, 300_000L)
    }

    /**
     * Rearms even after cancel; zxing-android-embedded rearms only while its receiver is
     * registered.
     */
    fun onBattery(onBattery: Boolean) {
        this.onBattery = onBattery
        activity()
    }

    fun cancel() {
        handler.removeCallbacks(callback)
        if (registered) context.unregisterReceiver(receiver)
        registered = false
    }
}
