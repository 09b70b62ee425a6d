/*
 * Robolectric tests of the measurement runtime's broadcast receivers, run inside the app's own
 * Application so that its measurement runtime and config preferences exist. Broadcasts go through
 * the application, and the main looper is idled to run the receiver. A latch posted to the
 * runtime's worker then waits for work queued there. One test checks that a triggers broadcast
 * turns the pending event into a stored event, and that batches broadcasts upload stored events to
 * a local HTTP server, keeping them after a failing status. Others cover malformed intents, a
 * disabled flag and the locale snapshot.
 */
package app.receivers

import android.content.Intent
import android.os.Looper
import android.util.Log
import com.ncouraged.faarup.FaarupApp
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = FaarupApp::class)
class MeasurementReceiverTest {
    private val app = RuntimeEnvironment.getApplication() as FaarupApp
    private val runtime = app.measurement!!
    private val config = app.getSharedPreferences("app.measurement.config", 0)

    private fun broadcast(action: String) {
        app.sendBroadcast(Intent(action))
        shadowOf(Looper.getMainLooper()).idle()
        val done = CountDownLatch(1)
        // Posted after the receiver's work, so the countdown means earlier posts have run, given
        // the worker runs posts in order; the wait lasts at most ten seconds.
        runtime.worker.post { done.countDown() }
        done.await(10, TimeUnit.SECONDS)
    }

    /**
     * Messages logged under tag FA at one priority.
     */
    private fun logs(priority: Int) = ShadowLog.getLogsForTag("FA").filter { it.type == priority }.map { it.msg }

    @Test
    fun triggersLogThePendingEventAndBatchesUploadIt() {
        runtime.storage.pendingEvent.set("home?a=1")
        broadcast(MeasurementRuntime.TRIGGERS_AVAILABLE)
        assertTrue(logs(Log.VERBOSE).contains("App receiver notified triggers are available"))
        assertNull(runtime.storage.pendingEvent.get())
        val event = runtime.storage.events().getJSONObject(0)
        assertEquals("home", event.getString("name"))
        assertEquals("1", event.getJSONObject("params").getString("a"))

        // Responses in order: 500 for the first upload, 204 for the second.
        val codes = mutableListOf(500, 204)
        var body = ""
        // Port 0 lets the system pick a free port, which is read back below for the upload URL.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        server.createContext("/") {
            body = it.requestBody.readBytes().decodeToString()
            it.sendResponseHeaders(codes.removeAt(0), -1)
            it.close()
        }
        server.start()
        config.edit().putString("measurement.upload_url", "http://localhost:${server.address.port}/b").commit()
        try {
            broadcast(MeasurementRuntime.BATCHES_AVAILABLE)
            // After the 500 the event is still stored.
            assertEquals(1, runtime.storage.events().length())
            broadcast(MeasurementRuntime.BATCHES_AVAILABLE)
        } finally {
            server.stop(0)
        }
        // After the 204 no events remain.
        assertEquals(0, runtime.storage.events().length())
        assertTrue(body.contains("\"name\":\"home\""))
    }

    @Test
    fun badIntentsLogErrorsAndAFlagOffDropsTheBroadcast() {
        val receiver = DispatchingReceiver(runtime)
        // A null intent, one without an action and one with an unknown action each log one error.
        receiver.onReceive(app, null)
        receiver.onReceive(app, Intent())
        receiver.onReceive(app, Intent("com.google.android.gms.measurement.OTHER"))
        assertEquals(listOf("null intent", "null action", "unknown action").map { "App receiver called with $it" }, logs(Log.ERROR))

        // With the triggers flag off, the broadcast does nothing: the pending event stays and
        // nothing verbose is logged.
        config.edit().putBoolean(MeasurementFlags.TRIGGERS_AVAILABLE_FLAG.key, false).commit()
        runtime.storage.pendingEvent.set("home")
        broadcast(MeasurementRuntime.TRIGGERS_AVAILABLE)
        assertEquals("home", runtime.storage.pendingEvent.get())
        assertTrue(logs(Log.VERBOSE).isEmpty())
    }

    @Test
    fun localeSnapshotIsTakenOnceAfterInitialization() {
        val zone = TimeZone.getDefault()
        try {
            // Language and country given in mixed case are expected to come back lowercase in the
            // tag.
            Locale.setDefault(Locale("DE", "at"))
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"))
            val snapshot = LocaleSnapshot(runtime)
            // Reading before initialize throws.
            assertEquals("Not initialized", assertThrows(IllegalStateException::class.java) { snapshot.getLocaleTag() }.message)
            snapshot.initialize()
            // Changing the default after initialize leaves the snapshot as taken.
            Locale.setDefault(Locale.US)
            assertEquals("de-at", snapshot.getLocaleTag())
            // GMT+05:30 is 5 × 60 + 30 = 330 minutes.
            assertEquals(330L, snapshot.getOffsetMinutes())
        } finally {
            // The default time zone is process-wide, so it is restored for the tests that follow.
            TimeZone.setDefault(zone)
        }
    }
}
