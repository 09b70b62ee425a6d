package app.receivers

import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle

/**
 * The measurement runtime: its components, the broadcasts it listens to and the work they start.
 * The app creates it as [MeasurementService].
 */
open class MeasurementRuntime(context: Context) {
    @JvmField val context: Context = context.applicationContext
    @JvmField val config = MeasurementConfig(this.context.getSharedPreferences("app.measurement.config", Context.MODE_PRIVATE))
    @JvmField val logger = Monitor(this)
    @JvmField val worker = MeasurementWorker(this)
    @JvmField val storage = MeasurementStorage(this)
    @JvmField val locale = LocaleSnapshot(this)
    @JvmField val frontend = EventFrontend(this)
    @JvmField val upload = UploadController(this)

    /** Initializes the components and registers for the broadcasts sent from outside the app. */
    fun start() {
        listOf(logger, worker, storage, locale).forEach { it.initialize() }
        val filter = IntentFilter(TRIGGERS_AVAILABLE).apply { addAction(BATCHES_AVAILABLE) }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(DispatchingReceiver(this), filter, Context.RECEIVER_EXPORTED)
        } else {
            context.registerReceiver(DispatchingReceiver(this), filter)
        }
    }

    fun isDisabled() = !config.isEnabled(null, ConfigFlags.collectionEnabled)

    /** The stored pending event ("name?key=value") is logged once and cleared; its time is kept. */
    fun onTriggersAvailable() {
        worker.checkOnWorkerThread()
        val pending = storage.pendingEvent.get() ?: return
        storage.pendingEvent.set(null)
        val uri = Uri.parse(pending)
        val params = Bundle()
        uri.queryParameterNames.forEach { params.putString(it, uri.getQueryParameter(it)) }
        frontend.logEventInternal("app", uri.path!!, params, false, true, System.currentTimeMillis())
    }

    fun onBatchesAvailable() = upload.upload()

    companion object {
        const val TRIGGERS_AVAILABLE = "com.google.android.gms.measurement.TRIGGERS_AVAILABLE"
        const val BATCHES_AVAILABLE = "com.google.android.gms.measurement.BATCHES_AVAILABLE"

        @JvmStatic
        fun requireInitialized(component: RuntimeComponent?) {
            if (component == null) throw IllegalStateException("Component not created")
            if (!component.isInitialized) throw IllegalStateException("Component not initialized")
        }
    }
}
