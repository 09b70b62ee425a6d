/*
 * Robolectric tests that send system and custom broadcasts and check how receivers in several
 * components react. The cases are a web view closing, an inactivity timer gated on power,
 * orientation changes forwarded to Dart by the camera plugin, network type tracking, request
 * restarts on reconnect and volume changes. Broadcasts go through the application, and the main
 * looper is idled so receivers and posted work run before the assertions. Network state is faked
 * by installing an active NetworkInfo on the connectivity shadow and broadcasting the connectivity
 * action.
 */
package app.receivers

import android.app.Application
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Handler
import android.os.Looper
import android.view.Surface
import android.telephony.TelephonyDisplayInfo
import android.telephony.TelephonyManager
import channels.DefaultCodec
import host.HostActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.camerax.CameraAndroidCameraxPlugin
import at.privatra.sdk.ui.libraries.com.google.zxing.client.android.Lib__InactivityTimer
import com.bumptech.glide.RequestManager
import com.google.android.gms.internal.measurement.RequestTracker
import connectivity.ConnectivityWatcher
import events.BroadcastHost
import io.flutter.plugins.urllauncher.WebViewActivity
import listeners.RequestRestarter
import network.NetworkTypeTracker
import network.Platform
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import requests.TrackedRequest
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ReceiverModesTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val main = shadowOf(Looper.getMainLooper())

    private fun send(intent: Intent) {
        app.sendBroadcast(intent)
        // Idling runs the receiver and anything it posted to the main looper.
        main.idle()
    }

    private fun network(type: Int, subtype: Int, connected: Boolean = true) {
        val state = if (connected) NetworkInfo.DetailedState.CONNECTED else NetworkInfo.DetailedState.DISCONNECTED
        // Arguments are state, type, subtype, availability and connectedness, so one helper covers
        // both connected and disconnected networks.
        shadowOf(app.getSystemService(ConnectivityManager::class.java))
            .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(state, type, subtype, true, connected))
        send(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    @Test
    fun closeActionFinishesTheWebView() {
        val activity = Robolectric.buildActivity(WebViewActivity::class.java).setup().get()
        // Sending this action finishes the open web view activity.
        send(Intent("close action"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun inactivityTimerRunsOutOnlyOnBattery() {
        var fired = 0
        Lib__InactivityTimer(app) { fired++ }.start()
        // With the plugged extra set to 1, six minutes pass without the timer firing.
        send(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 1))
        main.idleFor(Duration.ofMinutes(6))
        assertEquals(0, fired)
        // Without the plugged extra, the next six minutes end in exactly one firing.
        send(Intent(Intent.ACTION_BATTERY_CHANGED))
        main.idleFor(Duration.ofMinutes(6))
        assertEquals(1, fired)
    }

    @Test
    fun orientationGoesToDartOnlyWhenItChanges() {
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        val engine = FlutterEngine(activity)
        // Attaching the camera plugin to the activity registers its host API handlers on the
        // engine.
        engine.plugins.add(CameraAndroidCameraxPlugin())
        engine.plugins.attachToActivity(activity)
        val codec = DefaultCodec()
        val sent = mutableListOf<Any?>()
        // Records the orientation argument of each message bound for Dart and answers with a list
        // holding null.
        engine.dartMessenger.setDartHandler("dev.flutter.pigeon.DeviceOrientationManagerFlutterApi.onDeviceOrientationChanged") { message, reply ->
            sent += (codec.decodeMessage(message) as List<*>)[0]
            reply.reply(codec.encodeMessage(listOf(null)))
        }
        // Starts orientation listening with the arguments false and 0.
        engine.dartMessenger.sendFromDart("dev.flutter.pigeon.DeviceOrientationManagerHostApi.startListeningForDeviceOrientationChange",
            codec.encodeMessage(listOf(false, 0))) {}
        // Each step changes the configuration qualifier and the display rotation together:
        // portrait at 0 maps to PORTRAIT_UP, landscape at 270 to LANDSCAPE_RIGHT and portrait at
        // 180 to PORTRAIT_DOWN.
        for ((qualifier, rotation) in listOf("+port" to Surface.ROTATION_0, "+land" to Surface.ROTATION_270, "+port" to Surface.ROTATION_180)) {
            RuntimeEnvironment.setQualifiers(qualifier)
            shadowOf(activity.windowManager.defaultDisplay).setRotation(rotation)
            send(Intent(Intent.ACTION_CONFIGURATION_CHANGED))
        }
        // Each step differed from the one before, so all three were sent, in order.
        assertEquals(listOf("PORTRAIT_UP", "LANDSCAPE_RIGHT", "PORTRAIT_DOWN"), sent)
    }

    @Test
    fun networkTypeFollowsTheActiveNetwork() {
        val tracker = NetworkTypeTracker(app)
        // Each row is a network type and subtype, paired by position with the expected network
        // type.
        val rows = listOf(1 to 0, 0 to 1, 0 to 3, 0 to 18, 0 to 20, 0 to 19, 9 to 0, 7 to 0)
        assertEquals(listOf(2, 3, 4, 2, 9, 6, 7, 8), rows.map { network(it.first, it.second); tracker.networkType })
        // A disconnected network gives 1.
        network(0, 0, connected = false)
        assertEquals(1, tracker.networkType)
        // Platform.sdkLevel is global, so the finally block restores it for later tests.
        val sdk = Platform.sdkLevel
        try {
            // At SDK 28, type 0 with subtype 20 gives 0, where the same row gave 9 above.
            Platform.sdkLevel = 28
            network(0, 20)
            assertEquals(0, tracker.networkType)
            Platform.sdkLevel = 30
            network(0, 13)
            assertEquals(5, tracker.networkType)
            // From SDK 31 the telephony display override decides: NR_NSA on subtype 13 gives 10,
            // and no override gives 5, as at SDK 30.
            Platform.sdkLevel = 31
            val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
            telephony.setTelephonyDisplayInfo(TelephonyDisplayInfo(13, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA))
            network(0, 13)
            assertEquals(10, tracker.networkType)
            telephony.setTelephonyDisplayInfo(TelephonyDisplayInfo(13, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NONE))
            network(0, 13)
            assertEquals(5, tracker.networkType)
        } finally {
            Platform.sdkLevel = sdk
        }
    }

    /**
     * Reports a fixed finished and cleared state and records each clear and start call.
     */
    private class Request(val finished: Boolean = false, val cleared: Boolean = false) : TrackedRequest {
        val calls = mutableListOf<String>()
        override fun isFinished() = finished
        override fun isCleared() = cleared
        override fun clear() { calls += "clear" }
        override fun start() { calls += "start" }
    }

    @Test
    fun reconnectingRestartsOpenRequestsOrQueuesThemWhilePaused() {
        val tracker = RequestTracker()
        val (open, done, gone) = listOf(Request(), Request(finished = true), Request(cleared = true))
        tracker.requests += listOf(open, done, gone)
        // Starts disconnected so the first connect below is a change of state.
        network(1, 0, connected = false)
        ConnectivityWatcher(app, RequestRestarter(RequestManager(), tracker)).register()
        network(1, 0)
        // Repeating the same connected state triggers nothing more.
        network(1, 0)
        assertEquals(listOf("clear", "start"), open.calls)
        // Finished and cleared requests are left alone.
        assertTrue(done.calls.isEmpty() && gone.calls.isEmpty())
        // While paused, a reconnect clears the open request and queues it instead of starting it.
        tracker.isPaused = true
        network(1, 0, connected = false)
        network(1, 0)
        assertEquals(listOf("clear", "start", "clear"), open.calls)
        assertEquals(listOf(open), tracker.pendingRequests)
    }

    @Test
    fun volumeBroadcastReportsChangesOnTheHandler() {
        val changes = mutableListOf<Pair<Int, Boolean>>()
        // The listener runs through the main-looper handler, which send idles.
        BroadcastHost(app, Handler(Looper.getMainLooper()), AudioManager.STREAM_MUSIC) { volume, muted -> changes += volume to muted }
        app.getSystemService(AudioManager::class.java)!!.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0)
        send(Intent("android.media.VOLUME_CHANGED_ACTION"))
        send(Intent("android.media.VOLUME_CHANGED_ACTION"))
        // The second broadcast, with the volume unchanged, reports nothing, so only the change
        // from the first is delivered.
        assertEquals(listOf(3 to false), changes)
    }
}
