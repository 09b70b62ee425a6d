/*
 * Adapts one wrapped object to many callback, loader, messaging and media interfaces. The `target`
 * field holds the delegate, and `kind` is set by the constructors and companion factories. Nearly
 * every override casts `target` to the one type it needs and forwards the call, so calling a
 * method whose role does not match the stored target fails with a ClassCastException. Among the
 * methods, only `build` reads `kind`; the others depend on the caller pairing each instance with
 * the right interface. Several members change the state of a text input plugin or a measurement
 * service in place. The preference helpers lazily fill a null target and use `toMap` and `toList`
 * to decode stored JSON.
 */
package app.bridge

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.text.TextUtils

import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__CameraPreview
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__RotationCallback

import app.receivers.ConfigFlags
import app.receivers.ConsentState
import app.receivers.ConsentStates
import app.receivers.EventFrontend
import app.receivers.EventInterceptor
import app.receivers.LogForwarder
import app.receivers.MeasurementService
import app.receivers.ResponseCallback
import app.receivers.UploadController

import flow.continuation.Flow
import flow.continuation.FlowCollector
import flow.internal.SafeFlowCollector

import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.data.LocalUriFetcher

import com.dexterous.flutterlocalnotifications.PermissionRequestListener

import com.google.android.gms.common.moduleinstall.internal.ApiFeatureRequest
import com.google.android.gms.internal.measurement.RequestTracker

import bytes.ByteSequence

import captions.CaptionTrack

import channels.ChannelResult
import channels.EditingState
import channels.InputConfiguration

import construction.ObjectFactory

import dart.MessageDispatcher

import dash.SegmentIndex

import engine.EngineProvider
import engine.EngineSource

import hls.MediaPeriodHost

import inputs.TargetPair

import io.flutter.plugin.editing.InputTargetType
import io.flutter.plugin.editing.ListenableEditingState
import io.flutter.plugin.editing.TextInputPlugin

import keys.KeyAccess

import loaders.ConvertingLoader
import loaders.DataConverter
import loaders.Loader
import loaders.LoaderFactory
import loaders.MultiLoaderFactory
import loaders.ResourceLoader
import loaders.UriFetcherFactory
import loaders.UriLoader

import manifest.SegmentUri

import messaging.MessageHandler
import messaging.Messenger
import messaging.MethodResult
import messaging.QueueOptions
import messaging.Reply

import moduleinstall.InstallStatusCallback
import moduleinstall.ModuleInstallApiClient
import moduleinstall.ModuleInstallClient
import moduleinstall.ModuleInstallService

import parcel.ParcelWriter

import queue.TaskQueue

import remote.RemoteInvocation

import runnables.DeferredTask

import settings.DefaultEntries
import settings.EntriesBuilder
import settings.EntryHook
import settings.EntryMap
import settings.EntrySource

import source.LoadableSource
import source.LoaderCallback
import source.MediaTrackGroup
import source.MediaTrackGroups

import support.ContextHolder

import tasks.CancelListener
import tasks.CompletionSource
import tasks.FailureListener
import tasks.SuccessListener

import java.io.IOException
import java.io.InputStream
import java.lang.reflect.Constructor
import java.lang.reflect.InvocationTargetException
import java.nio.ByteBuffer
import java.security.NoSuchAlgorithmException
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch

import javax.crypto.NoSuchPaddingException

import kotlin.coroutines.coroutineContext

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Multi-purpose adapter: [kind] selects the role and [target] holds the wrapped object
 * each role delegates to.
 */
class ServiceBridge(@JvmField var target: Any?, @JvmField val kind: Int) : SegmentIndex, Lib__RotationCallback, LoaderCallback, EventInterceptor, ResponseCallback, ObjectFactory, Flow, PermissionRequestListener, RemoteInvocation, EngineProvider, CaptionTrack, SuccessListener, FailureListener, CancelListener, LoaderFactory, UriFetcherFactory, Messenger {

    /**
     * Ignores `client` and stores the request as target with kind 13; `accept` later writes this
     * request into the install parcel.
     */
    constructor(client: ModuleInstallClient, request: ApiFeatureRequest) : this(request, 13)

    /**
     * Picks a fresh target for the kind: 15 keeps null so `getPreferences` can fill it later, 17 a
     * single-count latch released by the task listeners, 21 a DataConverter for `build`, 28 a
     * copy-on-write list, and any other kind an empty HashSet.
     */
    constructor(kind: Int) : this(
        when (kind) {
            15 -> null
            17 -> CountDownLatch(1)
            21 -> DataConverter(7)
            28 -> CopyOnWriteArrayList<Any?>()
            else -> HashSet<Any?>()
        },
        kind
    )

    /**
     * Stores a suspending block as target with kind 10, and `collect` runs that block once for
     * each collector.
     */
    constructor(block: suspend (FlowCollector) -> Unit) : this(block, 10)

    override fun makeBackgroundTaskQueue(options: QueueOptions): TaskQueue {
        return (target as MessageDispatcher).makeBackgroundTaskQueue(options)
    }

    /**
     * Registers with no task queue by passing null to the queued variant, so both registration
     * paths reach the dispatcher through the same call.
     */
    override fun setMessageHandler(channel: String, handler: MessageHandler?) {
        (target as MessageDispatcher).setMessageHandlerOnQueue(channel, handler, null)
    }

    /**
     * Hands every upload response to the UploadController without looking at the code, including
     * failures that carry only an exception.
     */
    override fun onResponse(url: String, responseCode: Int, exception: IOException?, body: ByteArray?, headers: Map<String, List<String>>?) {
        (target as UploadController).handleResponse(url, responseCode, exception, body, headers)
    }

    /**
     * Sends without expecting an answer by routing through `sendWithReply` with a null reply.
     */
    override fun send(channel: String, message: ByteBuffer?) {
        (target as MessageDispatcher).sendWithReply(channel, message, null)
    }

    override fun setMessageHandlerOnQueue(channel: String, handler: MessageHandler?, taskQueue: TaskQueue?) {
        (target as MessageDispatcher).setMessageHandlerOnQueue(channel, handler, taskQueue)
    }

    /**
     * Reports a concurrent permission request as an error on the pending MethodResult, while
     * `complete` reports the normal outcome as success.
     */
    override fun fail() {
        (target as MethodResult).error("permissionRequestInProgress", "Another permission request is already in progress", null)
    }

    override fun onEvent(origin: String?, event: String?, params: Bundle?) {
        val frontend = target as EventFrontend
        // Only a null or empty origin is accepted, and the event is logged as "_err" under origin
        // "auto" with the current wall-clock time. Any named origin throws.
        if (TextUtils.isEmpty(origin)) {
            frontend.logEventInternal("auto", "_err", params, true, true, System.currentTimeMillis())
        } else {
            throw IllegalStateException("Unexpected call on client side")
        }
    }

    /**
     * Chooses the loader by kind: 21 wraps the stored DataConverter, 22 builds a resource loader,
     * and any other kind returns a UriLoader that receives this instance as its fetcher factory.
     */
    override fun build(factory: MultiLoaderFactory): Loader {
        return when (kind) {
            21 -> ConvertingLoader(target as DataConverter, 1)
            22 -> {
                // Asks the multi-factory for its Uri-to-InputStream loader before building the
                // ResourceLoader, which is given that loader together with the Resources held in
                // target.
                val uriLoader = factory.build(Uri::class.java, InputStream::class.java)
                ResourceLoader(target as Resources, uriLoader)
            }
            else -> UriLoader(this)
        }
    }

    /**
     * Requires target to be a ContentResolver, so only instances built with such a target can
     * create fetchers.
     */
    override fun buildFetcher(uri: Uri): DataFetcher =
        LocalUriFetcher(uri, target as ContentResolver, 0)

    /**
     * Cancel, failure and success all count down the same latch, so a thread waiting on it wakes
     * whichever way the task settles. Further calls leave a count of zero at zero.
     */
    override fun onCanceled() { (target as CountDownLatch).countDown() }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun createEngine(algorithm: String): Any? {
        return (target as EngineSource).create(algorithm, null)
    }

    override fun onFailure(exception: Exception) { (target as CountDownLatch).countDown() }

    override fun onSuccess(result: Any?) { (target as CountDownLatch).countDown() }

    override fun sendWithReply(channel: String, message: ByteBuffer?, reply: Reply?) {
        (target as MessageDispatcher).sendWithReply(channel, message, reply)
    }

    override fun complete(granted: Boolean) {
        (target as MethodResult).success(granted)
    }

    override suspend fun collect(collector: FlowCollector) {
        // Wraps the collector with the current coroutine context, and the finally block releases
        // the wrapper even when the block throws or is cancelled.
        val wrapped = SafeFlowCollector(collector, coroutineContext)
        try {
            @Suppress("UNCHECKED_CAST")
            (target as suspend (FlowCollector) -> Unit).invoke(wrapped)
        } finally {
            wrapped.releaseIntercepted()
        }
    }

    /**
     * Does not act inside the callback; it posts a DeferredTask of kind 3, built on this instance,
     * to the preview's state handler with a 250 ms delay.
     */
    override fun onRotationChanged(rotation: Int) {
        (target as Lib__CameraPreview).stateHandler.postDelayed(DeferredTask(this, 3), 250L)
    }

    /**
     * Acts as a fixed caption track: the stored list is returned for any time, with one event time
     * at 0 and -1 as the next event index for every query.
     */
    override fun getCues(timeUs: Long): List<*> {
        return target as List<*>
    }

    override fun getEventTime(index: Int): Long {
        return 0L
    }

    override fun getEventTimeCount(): Int {
        return 1
    }

    override fun getNextEventTimeIndex(timeUs: Long): Int {
        return -1
    }

    /**
     * Ignores the source and reports the host itself to the host's callback.
     */
    override fun onContinueLoadingRequested(source: LoadableSource) {
        val host = target as MediaPeriodHost
        host.callback.onContinueLoadingRequested(host)
    }

    /**
     * Invokes the stored no-argument constructor. An InvocationTargetException is unwrapped to its
     * cause, an InstantiationException is wrapped, and an IllegalAccessException becomes an
     * AssertionError.
     */
    override fun construct(): Any? {
        val constructor = target as Constructor<*>
        return try {
            constructor.newInstance()
        } catch (e: InstantiationException) {
            throw RuntimeException("Failed to invoke " + constructor + " with no args", e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException("Failed to invoke " + constructor + " with no args", e.targetException)
        } catch (e: IllegalAccessException) {
            throw AssertionError(e)
        }
    }

    /**
     * Writes the Binder transaction by hand in a fixed order: interface token, then the status
     * callback binder, then the feature request. The service reads them back in that order, and
     * code 1 selects the call.
     */
    override fun accept(client: Any?, completion: Any?) {
        val apiClient = client as ModuleInstallApiClient
        val callback = InstallStatusCallback(0, completion as CompletionSource)
        val service = apiClient.getService() as ModuleInstallService
        val data = Parcel.obtain()
        data.writeInterfaceToken(service.descriptor)
        ParcelWriter.writeBinder(data, callback)
        ParcelWriter.writeParcelable(data, target as ApiFeatureRequest)
        service.transactAndReadException(data, 1)
    }

    /** Publishes the merged track groups once every wrapper has finished preparing. */
    fun assembleResults() {
        // Decrements the pending count first, and only the call that brings it to zero or below
        // goes on to merge. With a count of 3, for example, the first two calls leave 2 and 1 and
        // return early.
        val host = target as MediaPeriodHost
        val remaining = --host.pendingPrepareCount
        if (remaining > 0) return
        val wrappers = host.wrappers
        // The first pass sizes the array, so wrappers holding 2 and 3 groups give a count of 5.
        var count = 0
        for (wrapper in wrappers) {
            wrapper.assertPrepared()
            count += wrapper.trackGroups.length
        }
        val merged = kotlin.arrayOfNulls<MediaTrackGroup>(count)
        var index = 0
        // The second pass copies groups in wrapper order: with 2 and 3 groups, the first wrapper
        // fills indices 0..1 and the second fills 2..4.
        for (wrapper in wrappers) {
            wrapper.assertPrepared()
            val groupCount = wrapper.trackGroups.length
            var groupIndex = 0
            while (groupIndex < groupCount) {
                wrapper.assertPrepared()
                merged[index++] = wrapper.trackGroups.get(groupIndex)
                groupIndex++
            }
        }
        // Track groups are assigned before `onPrepared` so that the callback can already read
        // them.
        host.trackGroups = MediaTrackGroups(merged)
        host.callback.onPrepared(host)
    }

    /**
     * Works as a single-segment index: segment 0 starts at time 0, spans the whole period, and is
     * the answer for any time asked.
     */
    override fun getFirstAvailableSegmentNum(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
        return 0L
    }

    override fun getFirstSegmentNum(): Long {
        return 0L
    }

    override fun getAvailableSegmentCount(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
        return 1L
    }

    override fun getSegmentCount(periodDurationUs: Long): Long {
        return 1L
    }

    override fun getTimeUs(segmentNum: Long): Long {
        return 0L
    }

    override fun getDurationUs(segmentNum: Long, periodDurationUs: Long): Long {
        return periodDurationUs
    }

    override fun getSegmentNum(timeUs: Long, periodDurationUs: Long): Long {
        return 0L
    }

    override fun getNextSegmentAvailableTimeUs(periodDurationUs: Long, nowUnixTimeUs: Long): Long {
        // Returns Long.MIN_VALUE + 1 whatever the inputs are.
        return -9223372036854775807L
    }

    override fun isExplicit(): Boolean = true

    /**
     * Every segment number maps to the same stored SegmentUri.
     */
    override fun getSegmentUrl(segmentNum: Long): SegmentUri {
        return target as SegmentUri
    }

    /**
     * Initializes storage before reading, and any positive stored time counts, so 0 means nothing
     * is stored.
     */
    fun hasStoredTimestamp(): Boolean {
        val storage = (target as MeasurementService).storage
        MeasurementService.ensureStorageInitialized(storage)
        return storage.pendingEventTime.get() > 0L
    }

    /**
     * A refresh is due only when a timestamp exists and strictly more than the configured interval
     * has passed. Stored 1000, now 5000 and interval 3000 give 4000 > 3000, which is true; an
     * elapsed time of exactly 3000 gives false.
     */
    fun shouldRefresh(): Boolean {
        if (!hasStoredTimestamp()) return false
        val service = target as MeasurementService
        val currentTime = System.currentTimeMillis()
        val storage = service.storage
        MeasurementService.ensureStorageInitialized(storage)
        val lastRefreshAt = storage.pendingEventTime.get()
        return currentTime - lastRefreshAt > service.config.getLong(null, ConfigFlags.refreshInterval)
    }

    /**
     * Null means granted and sends true, and a denial sends false. A pending request or any other
     * code sends an error and returns without calling success, so each call answers the result
     * once.
     */
    fun onPermissionResult(errorCode: String?) {
        (target as ChannelResult).success(when (errorCode) {
            null -> true
            "MOBILE_SCANNER_CAMERA_PERMISSION_DENIED" -> false
            "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING" -> {
                (target as ChannelResult).error(
                    "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING",
                    "Another request is ongoing and multiple requests cannot be handled at once.",
                    null
                )
                return
            }
            else -> {
                (target as ChannelResult).error("MOBILE_SCANNER_GENERIC_ERROR", "An unknown error occurred.", null)
                return
            }
        })
    }

    /**
     * Switches to a new framework client. The plugin is removed as listener from the old editable
     * before it is replaced and added back to the new one at the end, so it never listens to both.
     */
    fun startEditing(clientId: Int, configuration: InputConfiguration) {
        val plugin = target as TextInputPlugin
        plugin.notifyViewExited()
        plugin.configuration = configuration
        plugin.inputTarget = TargetPair(InputTargetType.FRAMEWORK_CLIENT, clientId)
        plugin.mEditable.removeEditingStateListener(plugin)
        val autofill = configuration.autofill
        // Seeds the new editable from the autofill edit state when one is configured, otherwise
        // from null.
        plugin.mEditable = ListenableEditingState(if (autofill != null) autofill.editState else null, plugin.mView)
        plugin.updateAutofillConfigurationIfNeeded(configuration)
        // Sets the restart flag so the next `updateEditingValue` restarts input after applying its
        // state.
        plugin.mRestartInputPending = true

        if (plugin.inputTarget.type == InputTargetType.VIRTUAL_DISPLAY_PLATFORM_VIEW) {
            plugin.isInputConnectionLocked = false
        }
        // Clears the cached client rect until `updateSourceRect` supplies a new one.
        plugin.lastClientRect = null

        plugin.mEditable.addEditingStateListener(plugin)
    }

    /**
     * Removes the stored message and then drops its id from the comma-terminated id list, so
     * removing id "b" from "a,b,c," gives "a,c,".
     */
    fun removeNotificationId(id: String) {
        val preferences = getPreferences()
        preferences.edit().remove(id).apply()
        val ids = getPreferences().getString("notification_ids", "") ?: ""
        if (ids.isNotEmpty()) {
            preferences.edit().putString("notification_ids", ids.replace("$id,", "")).apply()
        }
    }

    /**
     * Projects the rectangle's corners through the 4x4 transform, with translation at 12 and 13
     * and w at 15, and stores their bounding box in physical pixels. `minMax` holds minX, maxX,
     * minY and maxY.
     */
    fun updateSourceRect(width: Double, height: Double, transform: DoubleArray) {
        val plugin = target as TextInputPlugin
        val minMax = DoubleArray(4)
        val isAffine = transform[3] == 0.0 && transform[7] == 0.0 && transform[15] == 1.0
        // The origin corner seeds every bound after division by w, and the finder is then given
        // the other three corners.
        minMax[0] = transform[12] / transform[15]
        minMax[1] = minMax[0]
        minMax[2] = transform[13] / transform[15]
        minMax[3] = minMax[2]

        val finder = RequestTracker(isAffine, transform, minMax)
        finder.inspect(width, 0.0)
        finder.inspect(width, height)
        finder.inspect(0.0, height)

        val density = plugin.mView.context.resources.displayMetrics.density.toDouble()
        // Minimum edges are truncated and maximum edges rounded up, so fractional bounds widen the
        // rect: x from 10.4 to 20.2 at density 2 gives 20 and 41.
        plugin.lastClientRect = Rect((minMax[0] * density).toInt(), (minMax[2] * density).toInt(),
            kotlin.math.ceil(minMax[1] * density).toInt(), kotlin.math.ceil(minMax[3] * density).toInt())
    }

    fun updateEditingValue(value: EditingState) {
        val plugin = target as TextInputPlugin

        // A changed composing region forces the input connection to restart.
        if (!plugin.mRestartInputPending) {
            val previous = plugin.mLastKnownFrameworkTextEditingState
            // Compares only the composing region of the previous framework state with the new one,
            // and a length mismatch or any differing character requests a restart. Previous "ab"
            // and new "ac", for example, force a restart. With no previous composing region the
            // flag is left as it is.
            if (previous != null && previous.composingStart >= 0 && previous.composingEnd > previous.composingStart) {
                val len = previous.composingEnd - previous.composingStart
                var same = len == value.composingEnd - value.composingStart
                var i = 0
                while (same && i < len) {
                    same = previous.text[previous.composingStart + i] == value.text[value.composingStart + i]
                    i++
                }
                plugin.mRestartInputPending = !same
            }
        }

        // The value is stored before it is applied, so the next comparison uses this state.
        plugin.mLastKnownFrameworkTextEditingState = value
        plugin.mEditable.setEditingState(value)

        // Restarts input once after the new state is applied, whether the cause was a changed
        // composing region or a pending `startEditing`, and then clears the flag.
        if (plugin.mRestartInputPending) {
            plugin.mImm.restartInput(plugin.mView)
            plugin.mRestartInputPending = false
        }
    }

    /**
     * A virtual-display view takes focus on the host view and restarts input right away. A
     * physical-display view only records the target and drops the cached connection.
     */
    fun setInputFocus(platformViewId: Int, forVirtualDisplay: Boolean) {
        val plugin = target as TextInputPlugin
        if (forVirtualDisplay) {
            val view = plugin.mView
            view.requestFocus()
            plugin.inputTarget = TargetPair(InputTargetType.VIRTUAL_DISPLAY_PLATFORM_VIEW, platformViewId)
            plugin.mImm.restartInput(view)
            plugin.mRestartInputPending = false
        } else {
            plugin.inputTarget = TargetPair(InputTargetType.PHYSICAL_DISPLAY_PLATFORM_VIEW, platformViewId)
            plugin.lastInputConnection = null
        }
    }

    fun logAtLevel(level: Int, message: String, args: List<Any?>, serviceSide: Boolean, monitored: Boolean) {
        val forwarder = target as LogForwarder
        // The log comes from the forwarder's service and must be initialized before a channel is
        // chosen. Level 3 and any level outside 1..5 fall through to info.
        val log = (forwarder.service as MeasurementService).log
        MeasurementService.ensureInitialized(log)
        // level is 1-based; levels 2 and 5 pick one of three channels from the flags.
        val channel = when (level) {
            1 -> log.debug
            // serviceSide takes priority; monitored is consulted only when it is false.
            2 -> if (serviceSide) {
                log.serviceError
            } else if (!monitored) {
                log.localError
            } else {
                log.error
            }
            4 -> log.verbose
            5 -> if (serviceSide) {
                log.serviceWarning
            } else if (!monitored) {
                log.localWarning
            } else {
                log.warning
            }
            else -> log.info
        }

        // One to three args pick a matching overload, and logThree takes the message first. Zero
        // or more than three args log the message alone and drop the args.
        when (args.size) {
            1 -> channel.logOne(args[0], message)
            2 -> channel.logTwo(args[0], message, args[1])
            3 -> channel.logThree(message, args[0], args[1], args[2])
            else -> channel.log(message)
        }
    }

    /**
     * Must run on the scheduler's worker thread. When the service is enabled and params are not
     * empty, the screen name becomes a path and each param a query value, so name "home" with a=1
     * gives "home?a=1". An empty name becomes "auto".
     */
    fun logEventWithParams(name: String, params: Bundle) {
        val service = target as MeasurementService
        val worker = service.scheduler
        MeasurementService.ensureInitialized(worker)
        worker.checkOnWorkerThread()

        if (!service.isDisabled()) {
            val encoded = if (params.isEmpty) null else {
                val screenName = if (name.isEmpty()) "auto" else name
                val uriBuilder = android.net.Uri.Builder()
                uriBuilder.path(screenName)
                for (key in params.keySet()) {
                    uriBuilder.appendQueryParameter(key, params.getString(key))
                }
                uriBuilder.build().toString()
            }

            // Empty params give null and are skipped, leaving the previous pending event and its
            // time untouched. Otherwise both are stored for `hasStoredTimestamp` and
            // `shouldRefresh` to read.
            if (!TextUtils.isEmpty(encoded)) {
                val storage = service.storage
                MeasurementService.ensureStorageInitialized(storage)
                storage.pendingEvent.set(encoded)
                storage.pendingEventTime.set(System.currentTimeMillis())
            }
        }
    }

    fun createSettings(): EntryMap {
        // Wraps the source's entries and attaches a new EntryHook to each map created here.
        val settings = EntryMap((target as EntrySource).entries())
        settings.hook = EntryHook()
        return settings
    }

    /**
     * Returns {"message": decoded JSON plus "to" set to the id}. A missing key gives null, and
     * malformed JSON is printed and also gives null.
     */
    fun loadStoredMessage(messageId: String): HashMap<String, Any>? {
        val stored = getPreferences().getString(messageId, null)
        if (stored != null) {
            return try {
                hashMapOf<String, Any>("message" to toMap(JSONObject(stored)).apply {
                    put("to", messageId)
                })
            } catch (error: JSONException) {
                error.printStackTrace()
                null
            }
        }
        return null
    }

    /**
     * Binds target to the messaging preferences file on first use, so an instance with a null
     * target becomes a preferences holder. Any other non-null target fails the cast.
     */
    fun getPreferences(): SharedPreferences {
        if (target == null) {
            target = ContextHolder.applicationContext
                .getSharedPreferences("io.flutter.plugins.firebase.messaging", Context.MODE_PRIVATE)
        }
        return target as SharedPreferences
    }

    companion object {
        /**
         * Filled on demand by `getSharedInstance`.
         */
        @JvmField
        var sharedInstance: ServiceBridge? = null

        /**
         * Volatile, so a write from one thread is visible to reads on others.
         */
        @JvmField
        @Volatile
        var instance: ServiceBridge? = null

        @JvmStatic
        fun createDefaultSettings(): EntriesBuilder {
            return EntriesBuilder(DefaultEntries.INSTANCE)
        }

        @JvmStatic
        fun getSharedInstance(): ServiceBridge {
            if (sharedInstance == null) {
                sharedInstance = ServiceBridge(15)
            }
            return sharedInstance!!
        }

        @JvmStatic
        fun fromKeyString(encoded: String?): ServiceBridge {
            return ServiceBridge(
                if (!TextUtils.isEmpty(encoded) && encoded!!.length <= 1) ConsentStates.fromChar(encoded[0]) else ConsentState.UNINITIALIZED,
                4
            )
        }

        @JvmStatic
        fun fromKeyBytes(encoded: ByteArray, secretAccess: KeyAccess?): ServiceBridge {
            if (secretAccess == null) {
                throw NullPointerException("SecretKeyAccess required")
            }
            return ServiceBridge(ByteSequence.copyFrom(encoded), 18)
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toMap(source: JSONObject): HashMap<String, Any?> {
            val result = HashMap<String, Any?>()
            val iterator = source.keys()
            while (iterator.hasNext()) {
                val key = iterator.next()
                var value = source.get(key)
                if (value is JSONArray) {
                    value = toList(value)
                } else if (value is JSONObject) {
                    value = toMap(value)
                }
                result[key] = value
            }
            return result
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun toList(source: JSONArray): ArrayList<Any?> {
            val result = ArrayList<Any?>()
            for (index in 0 until source.length()) {
                var value = source.get(index)
                if (value is JSONArray) {
                    value = toList(value)
                } else if (value is JSONObject) {
                    value = toMap(value)
                }
                result.add(value)
            }
            return result
        }
    }
}
