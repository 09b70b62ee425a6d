/*
 * Keeps the runtime's persistent state in one SharedPreferences file: the upload queue as a JSON
 * array string under "events", plus single-key string and long values. The file is opened in
 * onInitialize, so every accessor fails on the lateinit prefs until the runtime's start has
 * initialized this component. The queue methods are synchronized, so one read-modify-write of the
 * array cannot interleave with another.
 */
package app.receivers

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/** Preferences of the runtime: the pending event with its time, and the events waiting for upload. */
class MeasurementStorage(runtime: MeasurementRuntime) : RuntimeComponent(runtime) {

    private lateinit var prefs: SharedPreferences

    @JvmField val pendingEvent = StringValue("pending_event")
    @JvmField val pendingEventTime = LongValue("pending_event_time")

    override fun onInitialize(): Boolean {
        prefs = runtime.context.getSharedPreferences("app.measurement", Context.MODE_PRIVATE)
        return false
    }

    @Synchronized
    fun events() = JSONArray(prefs.getString("events", "[]"))

    @Synchronized
    fun addEvent(event: JSONObject) = saveEvents(events().put(event))

    /** Drops the first [count] events, the ones an upload has delivered. */
    @Synchronized
    fun dropEvents(count: Int) {
        // Example: with five stored events and a count of 2, rest holds the events at indices 2 to
        // 4. A count at or above the length leaves an empty queue.
        val all = events()
        val rest = JSONArray()
        for (i in count until all.length()) rest.put(all.get(i))
        saveEvents(rest)
    }

    private fun saveEvents(events: JSONArray) = prefs.edit().putString("events", events.toString()).apply()

    inner class StringValue(private val key: String) {
        fun get(): String? = prefs.getString(key, null)
        fun set(value: String?) = prefs.edit().putString(key, value).apply()
    }

    inner class LongValue(private val key: String) {
        fun get(): Long = prefs.getLong(key, 0L)
        fun set(value: Long) = prefs.edit().putLong(key, value).apply()
    }
}
