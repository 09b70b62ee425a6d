package app.bridge

import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.util.Log
import app.receivers.ConsentState.*
import app.receivers.LogForwarder
import app.receivers.MeasurementService
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__CameraPreview
import bytes.ByteSequence
import engine.EngineSource
import hls.MediaPeriodHost
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream
import java.security.NoSuchAlgorithmException
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import javax.crypto.Cipher
import keys.KeyAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import loaders.MultiLoaderFactory
import manifest.SegmentUri
import moduleinstall.ModuleInstallApiClient
import moduleinstall.ModuleInstallClient
import moduleinstall.ModuleInstallServer
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog
import source.MediaTrackGroup
import tasks.CompletionSource
import tasks.Tasks

@RunWith(RobolectricTestRunner::class)
class ServiceBridgeTest {
    private val app = RuntimeEnvironment.getApplication()

    private fun runtime() = MeasurementService(app).apply { start() }

    class Made
    class Failing { init { throw IllegalArgumentException("boom") } }
    abstract class Abstract
    class Hidden private constructor()

    @Test
    fun dashSingleSegmentIndexSpansThePeriod() {
        val uri = SegmentUri(0, 500, "v.mp4")
        val index = ServiceBridge(uri, 0)
        assertEquals(listOf(0L, 1L, 0L, 9_000_000L), listOf(index.getSegmentNum(5_000_000, 0), index.getSegmentCount(9_000_000),
            index.getTimeUs(0), index.getDurationUs(0, 9_000_000)))
        assertSame(uri, index.getSegmentUrl(0))
    }

    @Test
    fun previewReopensTheCamera250msAfterTheDisplayTurned() {
        val preview = Lib__CameraPreview(app).apply { resume() }
        val camera = preview.cameraInstance
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(249))
        assertSame(camera, preview.cameraInstance)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertTrue(preview.isActive && camera !== preview.cameraInstance)
    }

    @Test
    fun hlsWrappersMergeTheirGroupsInOrderAndPrepareOnce() {
        val groups = (1..6).map { MediaTrackGroup("g$it") }
        val period = MediaPeriodHost(listOf(0..1, 2..4, 5..5).map { groups.slice(it).toTypedArray() })
        val events = ArrayList<String>()
        period.prepare(object : MediaPeriodHost.Callback {
            override fun onPrepared(period: MediaPeriodHost) { events += "prepared" }
            override fun onContinueLoadingRequested(period: MediaPeriodHost) { events += "load" }
        })
        period.wrappers[2].continueLoading()
        assertEquals(listOf("prepared", "load"), events)
        assertEquals(groups, (0 until period.trackGroups.length).map { period.trackGroups.get(it) })
    }

    @Test
    fun errorSinkLogsErrFromAutoAndRefusesAnOrigin() {
        val runtime = runtime()
        val sink = ServiceBridge(runtime.frontend, 0)
        sink.onEvent("", "name", Bundle().apply { putString("_ev", "x") })
        val event = runtime.storage.events().getJSONObject(0)
        assertEquals("auto _err x", "${event["origin"]} ${event["name"]} ${event.getJSONObject("params")["_ev"]}")
        assertThrows(IllegalStateException::class.java) { sink.onEvent("app", "name", null) }
    }

    @Test
    fun constructUnwrapsTheConstructorsOwnException() {
        fun make(type: Class<*>) = ServiceBridge(type.getDeclaredConstructor(), 0).construct()
        assertTrue(make(Made::class.java) is Made)
        assertEquals("boom", assertThrows(RuntimeException::class.java) { make(Failing::class.java) }.cause!!.message)
        assertTrue(assertThrows(RuntimeException::class.java) { make(Abstract::class.java) }.cause is InstantiationException)
        assertThrows(AssertionError::class.java) { make(Hidden::class.java) }
    }

    @Test
    fun flowEmitsOnlyFromTheCollectingCoroutine() = runBlocking<Unit> {
        assertEquals(listOf(1, 2), ServiceBridge { it.emit(1); it.emit(2) }.toList())
        val leak = ServiceBridge { withContext(Dispatchers.Default) { it.emit(3) } }
        assertTrue(runCatching { leak.toList() }.exceptionOrNull()!!.message!!.startsWith("Flow invariant is violated"))
    }

    @Test
    fun moduleInstallAsksTheServiceWhetherModulesAreInstalled() {
        val client = ModuleInstallClient(ModuleInstallApiClient(ModuleInstallServer(setOf("barcode", "ocr"))))
        assertEquals(true, client.areModulesAvailable("barcode", "ocr").result)
        assertEquals(false, client.areModulesAvailable("barcode", "face").result)
    }

    @Test
    fun engineFactoryMakesJceEnginesByName() {
        val engines = ServiceBridge(EngineSource(), 0)
        assertEquals("AES/GCM/NoPadding", (engines.createEngine("AES/GCM/NoPadding") as Cipher).algorithm)
        assertThrows(NoSuchAlgorithmException::class.java) { engines.createEngine("None/GCM/NoPadding") }
    }

    @Test
    fun subtitleHasOneCueListForAllTimes() {
        val cues = listOf("a", "b")
        val subtitle = ServiceBridge(cues, 0)
        assertSame(cues, subtitle.getCues(5_000))
        assertEquals(listOf(1, -1), listOf(subtitle.getEventTimeCount(), subtitle.getNextEventTimeIndex(0)))
    }

    @Test
    fun awaitBlocksUntilTheTaskCompletesAndRethrowsItsFailure() {
        fun later(action: (CompletionSource) -> Unit) = CompletionSource().also { Thread { Thread.sleep(50); action(it) }.start() }
        assertEquals("done", Tasks.await(later { it.trySetResult("done") }))
        val error = assertThrows(ExecutionException::class.java) { Tasks.await(later { it.trySetException(IOException("gone")) }) }
        assertEquals("gone", error.cause!!.message)
    }

    @Test
    fun glideLoadsDataUrlsResourcesAndLocalUris() {
        val glide = MultiLoaderFactory(app)
        fun load(model: Any) = (glide.build(model.javaClass, InputStream::class.java).fetcher(model).loadData() as InputStream).readBytes()
        assertArrayEquals(byteArrayOf(1, 2, 3), load("data:image/png;base64,AQID"))
        val uri = Uri.parse("content://pictures/1")
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(7)))
        assertArrayEquals(byteArrayOf(7), load(uri))
        val star = R.drawable.abc_star_black_48dp
        assertArrayEquals(app.resources.openRawResource(star).readBytes(), load(star))
        assertThrows(IllegalArgumentException::class.java) { load("data:text/plain,hi") }
    }

    @Test
    fun pendingEventIsStoredAsAUriAndRefreshesStrictlyPastTheInterval() {
        val runtime = runtime()
        val cache = ServiceBridge(runtime, 0)
        val done = CountDownLatch(1)
        runtime.worker.post {
            cache.logEventWithParams("home", Bundle().apply { putString("a", "1") })
            done.countDown()
        }
        done.await()
        assertEquals("home?a=1", runtime.storage.pendingEvent.get())
        assertTrue(cache.hasStoredTimestamp() && !cache.shouldRefresh())
        runtime.storage.pendingEventTime.set(System.currentTimeMillis() - 86_401_000)
        assertTrue(cache.shouldRefresh())
    }

    @Test
    fun logForwardingPicksTheChannelByLevelAndSide() {
        val forward = ServiceBridge(LogForwarder(runtime()), 0)
        forward.sendAnalyticsEvent(2, "service", listOf(1), true, false)
        forward.sendAnalyticsEvent(5, "local", listOf(1, 2), false, false)
        forward.sendAnalyticsEvent(2, "plain", listOf(1, 2, 3), false, true)
        forward.sendAnalyticsEvent(3, "info", listOf(1, 2, 3, 4), false, false)
        assertEquals(listOf("FA-SVC ${Log.ERROR} service, 1", "FA ${Log.WARN} local, 1, 2", "FA ${Log.ERROR} plain, 1, 2, 3", "FA ${Log.INFO} info"),
            ShadowLog.getLogs().takeLast(4).map { "${it.tag} ${it.type} ${it.msg}" })
    }

    @Test
    fun settingsCopyTheBuiltEntriesUnderAFreshHook() {
        val entries = ServiceBridge(ServiceBridge.createDefaultSettings().put("sound", true).build(), 0)
        val first = entries.createSettings()
        assertEquals(mapOf("sound" to true), first)
        assertNotSame(first.hook, entries.createSettings().hook)
    }

    @Test
    fun consentReadsAOneCharacterKeyString() {
        assertEquals(listOf(GRANTED, DENIED, UNINITIALIZED, UNINITIALIZED, UNINITIALIZED),
            listOf("1", "0", "10", "", null).map { ServiceBridge.fromKeyString(it).target })
    }

    @Test
    fun keyBytesAreCopiedAndNeedKeyAccess() {
        val raw = byteArrayOf(1, 2)
        val key = ServiceBridge.fromKeyBytes(raw, KeyAccess()).target as ByteSequence
        raw[0] = 9
        assertArrayEquals(byteArrayOf(1, 2), key.toByteArray())
        assertThrows(NullPointerException::class.java) { ServiceBridge.fromKeyBytes(raw, null) }
    }
}
