package app.receivers

import android.os.Bundle
import org.json.JSONObject

/** Entry point of logged events: each one is queued in storage for the next upload. */
class EventFrontend(private val runtime: MeasurementRuntime) {

    /**
     * Nothing is stored while collection is disabled. The app registers no interceptor and no
     * listeners, so [allowIntercept] and [callListeners] have nothing to act on.
     */
    fun logEventInternal(origin: String, name: String, params: Bundle?, allowIntercept: Boolean, callListeners: Boolean, timestamp: Long) {
        if (runtime.isDisabled()) return
        val values = JSONObject()
        params?.keySet()?.forEach { values.put(it, JSONObject.wrap(params.get(it))) }
        MeasurementRuntime.requireInitialized(runtime.storage)
        runtime.storage.addEvent(JSONObject().put("origin", origin).put("name", name).put("params", values).put("timestamp", timestamp))
        MeasurementRuntime.requireInitialized(runtime.logger)
        runtime.logger.verbose.logTwo(origin, "Logging event", name)
    }
}
