/*
 * Robolectric tests that drive a launched host activity and a range of wrappers through
 * ServiceBridge and related classes, checking outward behaviour: plugin channel replies,
 * permission prompts, stored messages, text input, media indexes, camera preview timing, logging,
 * reflection, flows, tasks, image loading and key handling. Calls from Dart are simulated by
 * encoding a method call and sending it through the engine's Dart messenger, with the reply
 * decoded into a one-slot array. A shadow input method manager counts input restarts in a static
 * counter that tests reset before measuring.
 */
package app.bridge

import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import app.receivers.ConsentState.*
import app.receivers.LogForwarder
import app.receivers.MeasurementService
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__CameraPreview
import bytes.ByteSequence
import channels.ChannelResult
import com.ncouraged.faarup.MainActivity
import engine.EngineSource
import hls.MediaPeriodHost
import io.flutter.plugin.common.*
import io.flutter.plugin.editing.InputTargetType
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingReceiver
import java.io.*
import java.time.Duration
import java.util.concurrent.ExecutionException
import javax.crypto.Cipher
import keys.KeyAccess
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.toList
import loaders.MultiLoaderFactory
import manifest.SegmentUri
import moduleinstall.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.*
import source.MediaTrackGroup
import tasks.CompletionSource
import tasks.Tasks

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ServiceBridgeTest.CountingImm::class])
class ServiceBridgeTest {
    /**
     * Replaces InputMethodManager.restartInput during these tests with a counter, so restarts can
     * be counted without a real keyboard.
     */
    @Implements(InputMethodManager::class)
    class CountingImm : ShadowInputMethodManager() {
        @Implementation
        override fun restartInput(view: View) { restarts++ }
    }

    /**
     * Kept in the companion because Robolectric creates the shadow instance and never hands it to
     * the test.
     */
    companion object { var restarts = 0 }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    /**
     * Builds and fully sets up the activity, storing the instance for call while returning the
     * controller, which a test can destroy.
     */
    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { activity = it.get() }

    /** Dart's call through the engine's messenger; the reply lands in [0]: a result, or an error's code. */
    private fun call(channel: String, method: String, args: Any? = null) = arrayOf<Any?>("none").also { answer ->
        val codec = StandardMethodCodec.INSTANCE
        activity.flutterEngine.dartMessenger.sendFromDart(channel, codec.encodeMethodCall(MethodCall(method, args))) {
            // A null reply stays null, a success envelope yields its result and an error envelope
            // yields only its code; if no reply has come yet, the slot still holds the string
            // none.
            answer[0] = it?.let { reply -> try { codec.decodeEnvelope(reply) } catch (e: FlutterException) { e.code } }
        }
    }

    /** A first request waits for the user, a second is refused as busy. */
    private fun askUser(channel: String, method: String, busyCode: String, grant: Boolean): Any? {
        launch()
        val first = call(channel, method)
        // The second request is answered at once with the busy code while the first still waits.
        assertEquals(busyCode, call(channel, method)[0])
        val request = shadowOf(activity).lastRequestedPermission
        // 0 and -1 are PackageManager's granted and denied results; answering releases the reply
        // to the first call.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(if (grant) 0 else -1))
        // Read only after the permission result, since the first call's reply arrives then.
        return first[0]
    }

    @Test
    fun closingTheHostUnregistersPluginChannels() {
        val host = launch()
        val geolocator = "flutter.baseflow.com/geolocator_android"
        assertTrue(call(geolocator, "isLocationServiceEnabled")[0] is Boolean)
        host.destroy()
        // After destroy the messenger answers with null, which the test reads as no handler left
        // on the channel.
        assertNull(call(geolocator, "isLocationServiceEnabled")[0])
    }

    @Test
    fun scannerPermissionIsGrantedDeniedOrBusy() {
        val scanner = "dev.steenbakker.mobile_scanner/scanner/method"
        assertEquals(false, askUser(scanner, "request", "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING", false))
        // With the permission already held, request answers true at once without prompting.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA)
        assertEquals(true, call(scanner, "request")[0])
        var code: String? = null
        // A bridge around a bare ChannelResult checks how a camera error string is turned into an
        // error code.
        ServiceBridge(object : ChannelResult {
            override fun success(result: Any?) {}
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { code = errorCode }
        }, 0).onPermissionResult("CAMERA_ERROR")
        assertEquals("MOBILE_SCANNER_GENERIC_ERROR", code)
    }

    @Test
    fun notificationPermissionIsAskedOnceAtATime() {
        assertEquals(true, askUser("dexterous.com/flutter/local_notifications", "requestNotificationsPermission", "permissionRequestInProgress", true))
    }

    @Test
    fun initialMessageIsReadOnceFromTheStore() {
        // Each receive stores a message under its id; the launch intent below names m1.
        listOf("m1", "m2").forEach { FlutterFirebaseMessagingReceiver().onReceive(app, Intent().putExtra("google.message_id", it).putExtra("k", it)) }
        launch(Intent(app, MainActivity::class.java).putExtra("google.message_id", "m1"))
        val channel = "plugins.flutter.io/firebase_messaging"
        assertEquals(mapOf("messageId" to "m1", "data" to mapOf("k" to "m1"), "to" to "m1"), call(channel, "Messaging#getInitialMessage")[0])
        // A second read returns null, so the initial message is handed out once.
        assertNull(call(channel, "Messaging#getInitialMessage")[0])
        val store = ServiceBridge.getSharedInstance()
        // Only m2 remains in the id list, each id followed by a comma, so reading m1 also removed
        // it.
        assertEquals("m2,", store.getPreferences().getString("notification_ids", null))
        // Unparseable JSON stored under an id makes loading return null rather than throw.
        store.getPreferences().edit().putString("m3", "{x").apply()
        assertNull(store.loadStoredMessage("m3"))
    }

    @Test
    fun textInputCallsDriveEditingPlugin() {
        launch()
        // Reset after launch so restarts made during startup are not counted.
        restarts = 0
        val plugin = activity.textInput
        fun send(method: String, args: Any) = call("flutter/textinput", "TextInput.$method", args)
        fun state(text: String) = mapOf("text" to text, "selectionBase" to 0, "selectionExtent" to 0, "composingBase" to 0, "composingExtent" to 3)
        // Client 7 with the autofill value hi! makes the framework the input target.
        send("setClient", listOf(7, mapOf("autofill" to mapOf("uniqueIdentifier" to "u", "editingValue" to state("hi!")))))
        assertEquals("FRAMEWORK_CLIENT 7 hi!", "${plugin.inputTarget.type} ${plugin.inputTarget.id} ${plugin.mEditable.state.text}")
        listOf("hel", "help", "hex").forEach { send("setEditingState", state(it)) }
        // Three state updates are expected to leave two restarts.
        assertEquals("2 hex", "$restarts ${plugin.mEditable.state.text}")
        // Indexes 0, 5, 10 and 15 are 1, an identity matrix; 12 and 13 hold the translation 10.5
        // and 20 in column order.
        val transform = DoubleArray(16) { if (it % 5 == 0) 1.0 else 0.0 }.apply { this[12] = 10.5; this[13] = 20.0 }.toList()
        send("setEditableSizeAndTransform", mapOf("width" to 2.0, "height" to 3.0, "transform" to transform))
        // A 2 by 3 box moved to 10.5, 20 spans 10.5 to 12.5 and 20 to 23; the expected Rect widens
        // the fractional edges outward to 10 and 13.
        assertEquals(Rect(10, 20, 13, 23), plugin.lastClientRect)
        send("setPlatformViewClient", mapOf("platformViewId" to 3, "usesVirtualDisplay" to true))
        // Switching to a virtual-display platform view adds one more restart.
        assertEquals(listOf(3, InputTargetType.VIRTUAL_DISPLAY_PLATFORM_VIEW), listOf(restarts, plugin.inputTarget.type))
    }

    private fun runtime() = MeasurementService(app).apply { start() }
    /**
     * Targets for construct: a plain class, one whose constructor throws, an abstract class and
     * one with a private constructor.
     */
    class Made
    class Failing { init { throw IllegalArgumentException("boom") } }
    abstract class Abstract
    class Hidden private constructor()

    @Test
    fun singleSegmentIndexAndSubtitleHoldForAllTimes() {
        val uri = SegmentUri(0, 500, "v.mp4")
        val index = ServiceBridge(uri, 0)
        /**
         * With one segment, time 5,000 maps to segment 0, a period of 9,000 holds one segment
         * lasting all 9,000, and the URL is the given SegmentUri itself.
         */
        assertEquals(listOf(0L, 1L, 9_000L, uri), listOf(index.getSegmentNum(5_000, 0), index.getSegmentCount(9_000), index.getDurationUs(0, 9_000), index.getSegmentUrl(0)))
        val cues = ServiceBridge(listOf("a"), 0)
        /**
         * The cue list comes back unchanged at time 5,000, with one event time and -1 as the next
         * event index for time 0.
         */
        assertEquals(listOf(listOf("a"), 1, -1), listOf(cues.getCues(5_000), cues.getEventTimeCount(), cues.getNextEventTimeIndex(0)))
    }

    @Test
    fun previewReopensCamera250msAfterDisplayTurned() {
        // resume opens a camera, whose instance is kept for comparison after the rotation.
        val preview = Lib__CameraPreview(app).apply { resume() }
        val camera = preview.cameraInstance
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(1)
        // At 249 ms after the rotation the old camera is still in use; the next 1 ms reaches 250
        // ms and a new one is opened.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(249))
        assertSame(camera, preview.cameraInstance)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertTrue(preview.isActive && camera !== preview.cameraInstance)
    }

    @Test
    fun hlsWrappersMergeGroupsInOrderAndPrepareOnce() {
        // Six groups are split into wrappers of 2, 3 and 1 groups.
        val groups = (1..6).map { MediaTrackGroup("g$it") }
        val period = MediaPeriodHost(listOf(0..1, 2..4, 5..5).map { groups.slice(it).toTypedArray() })
        val events = ArrayList<String>()
        period.prepare(object : MediaPeriodHost.Callback {
            override fun onPrepared(period: MediaPeriodHost) { events += "ready" }
            override fun onContinueLoadingRequested(period: MediaPeriodHost) { events += "load" }
        })
        // Asking the third wrapper to load forwards one load request to the callback.
        period.wrappers[2].continueLoading()
        // ready appears once even though there are three wrappers.
        assertEquals(listOf("ready", "load"), events)
        // The period's groups are the wrappers' groups joined in wrapper order, g1 to g6.
        assertEquals(groups, (0 until period.trackGroups.length).map { period.trackGroups.get(it) })
    }

    @Test
    fun errorSinkLogsErrFromAutoAndRefusesAnOrigin() {
        val runtime = runtime()
        val sink = ServiceBridge(runtime.frontend, 0)
        // An empty origin is logged as origin auto, with the event name replaced by _err.
        sink.onEvent("", "name", null)
        val event = runtime.storage.events().getJSONObject(0)
        assertEquals("auto _err", "${event["origin"]} ${event["name"]}")
        // An explicit app origin is refused with IllegalStateException.
        assertThrows(IllegalStateException::class.java) { sink.onEvent("app", "name", null) }
    }

    @Test
    fun constructUnwrapsTheConstructorsOwnException() {
        fun make(type: Class<*>) = ServiceBridge(type.getDeclaredConstructor(), 0).construct()
        assertTrue(make(Made::class.java) is Made)
        // The RuntimeException's direct cause is the exception thrown inside the constructor
        // itself.
        assertEquals("boom", assertThrows(RuntimeException::class.java) { make(Failing::class.java) }.cause!!.message)
        // Instantiating an abstract class surfaces InstantiationException as the cause.
        assertTrue(assertThrows(RuntimeException::class.java) { make(Abstract::class.java) }.cause is InstantiationException)
        // A private constructor ends in AssertionError instead.
        assertThrows(AssertionError::class.java) { make(Hidden::class.java) }
    }

    @Test
    fun flowEmitsOnlyFromTheCollectingCoroutine() = runBlocking<Unit> {
        // Emits from the collecting coroutine arrive in order.
        assertEquals(listOf(1, 2), ServiceBridge { it.emit(1); it.emit(2) }.toList())
        // Emitting from another dispatcher breaks kotlinx's rule that a flow emits in the
        // collector's context, so collection fails with the invariant message.
        val leak = ServiceBridge { withContext(Dispatchers.Default) { it.emit(3) } }
        assertTrue(runCatching { leak.toList() }.exceptionOrNull()!!.message!!.startsWith("Flow invariant is violated"))
    }

    @Test
    fun moduleInstallAsksServiceWhetherModulesAreInstalled() {
        // The server side knows two installed modules.
        val client = ModuleInstallClient(ModuleInstallApiClient(ModuleInstallServer(setOf("barcode", "ocr"))))
        assertEquals(true, client.areModulesAvailable("barcode", "ocr").result)
        // One missing module makes the whole answer false.
        assertEquals(false, client.areModulesAvailable("ocr", "face").result)
    }

    @Test
    fun engineFactoryMakesJceEnginesByName() {
        val engines = ServiceBridge(EngineSource(), 0)
        // The transformation string goes to the JCE and yields a Cipher of that algorithm; an
        // unknown algorithm throws NoSuchAlgorithmException.
        assertEquals("AES/GCM/NoPadding", (engines.createEngine("AES/GCM/NoPadding") as Cipher).algorithm)
        assertThrows(java.security.NoSuchAlgorithmException::class.java) { engines.createEngine("None/GCM/NoPadding") }
    }

    @Test
    fun awaitBlocksUntilTheTaskCompletesAndRethrowsFailure() {
        // Completes the source from a new thread after 50 ms, so await has to block rather than
        // find it already done.
        fun later(action: (CompletionSource) -> Unit) = CompletionSource().also { Thread { Thread.sleep(50); action(it) }.start() }
        assertEquals("done", Tasks.await(later { it.trySetResult("done") }))
        // A failure comes back as ExecutionException, with the original exception as its cause.
        val error = assertThrows(ExecutionException::class.java) { Tasks.await(later { it.trySetException(IOException("gone")) }) }
        assertEquals("gone", error.cause!!.message)
    }

    @Test
    fun glideLoadsDataUrlsResourcesAndLocalUris() {
        val glide = MultiLoaderFactory(app)
        // Asks the factory for a loader from the model's class to InputStream, then reads the
        // fetched stream fully.
        fun load(model: Any) = (glide.build(model.javaClass, InputStream::class.java).fetcher(model).loadData() as InputStream).readBytes()
        // A base64 data URL yields its decoded bytes.
        assertArrayEquals(byteArrayOf(1, 2, 3), load("data:image/png;base64,AQID"))
        val uri = Uri.parse("content://pictures/1")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(7)))
        // A content URI is read through the content resolver.
        assertArrayEquals(byteArrayOf(7), load(uri))
        val star = R.drawable.abc_star_black_48dp
        // An Android resource id yields the bytes of the raw resource.
        assertArrayEquals(app.resources.openRawResource(star).readBytes(), load(star))
        // A data URL without base64 is rejected.
        assertThrows(IllegalArgumentException::class.java) { load("data:text/plain,hi") }
    }

    @Test
    fun pendingEventIsStoredAndRefreshesStrictlyPastTheInterval() {
        val runtime = runtime()
        val cache = ServiceBridge(runtime, 0)
        val done = CompletionSource()
        // The call runs on the runtime's worker thread; its return value completes the source the
        // test waits on.
        runtime.worker.post { done.trySetResult(cache.logEventWithParams("home", Bundle().apply { putString("a", "1") })) }
        Tasks.await(done)
        // The pending event is the name followed by its parameters as a query string.
        assertEquals("home?a=1", runtime.storage.pendingEvent.get())
        // A timestamp is stored with the event and is still fresh.
        assertTrue(cache.hasStoredTimestamp() && !cache.shouldRefresh())
        // 86,401,000 ms is one day and one second; backdating by that much makes shouldRefresh
        // true.
        runtime.storage.pendingEventTime.set(System.currentTimeMillis() - 86_401_000)
        assertTrue(cache.shouldRefresh())
    }

    @Test
    fun logForwardingPicksChannelByLevelAndSide() {
        val forward = ServiceBridge(LogForwarder(runtime()), 0)
        // Per the expected logs, level 2 maps to ERROR, 5 to WARN and 3 to INFO, which drops its
        // arguments; the others join arguments with commas, and only the first flag moves the tag
        // to FA-SVC.
        forward.logAtLevel(2, "s", listOf(1), true, false)
        forward.logAtLevel(5, "l", listOf(1, 2), false, false)
        forward.logAtLevel(2, "p", listOf(1, 2, 3), false, true)
        forward.logAtLevel(3, "i", listOf(1, 2, 3, 4), false, false)
        assertEquals(listOf("FA-SVC ${Log.ERROR} s, 1", "FA ${Log.WARN} l, 1, 2", "FA ${Log.ERROR} p, 1, 2, 3", "FA ${Log.INFO} i"),
            ShadowLog.getLogs().takeLast(4).map { "${it.tag} ${it.type} ${it.msg}" })
    }

    @Test
    fun settingsCopyBuiltEntriesUnderAFreshHook() {
        // Wraps a built settings object holding one entry.
        val entries = ServiceBridge(ServiceBridge.createDefaultSettings().put("sound", true).build(), 0)
        val first = entries.createSettings()
        assertEquals(mapOf("sound" to true), first)
        // Each createSettings call gives a new hook object.
        assertNotSame(first.hook, entries.createSettings().hook)
    }

    @Test
    fun consentReadsAOneCharacterKeyString() {
        // Only a single character is read: 1 grants, 0 denies, and a longer string or null stays
        // uninitialized.
        assertEquals(listOf(GRANTED, DENIED, UNINITIALIZED, UNINITIALIZED), listOf("1", "0", "10", null).map { ServiceBridge.fromKeyString(it).target })
    }

    @Test
    fun keyBytesAreCopiedAndNeedKeyAccess() {
        val raw = byteArrayOf(1, 2)
        val key = ServiceBridge.fromKeyBytes(raw, KeyAccess()).target as ByteSequence
        // Changing the source array afterwards leaves the key as it was, so the bytes were copied.
        raw[0] = 9
        assertArrayEquals(byteArrayOf(1, 2), key.toByteArray())
        // A null KeyAccess is refused with NullPointerException.
        assertThrows(NullPointerException::class.java) { ServiceBridge.fromKeyBytes(raw, null) }
    }
}
