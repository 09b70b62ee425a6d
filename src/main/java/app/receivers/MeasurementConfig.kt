package app.receivers

import android.content.SharedPreferences

/** A config value: its key and its value when none is stored. */
class Flag(@JvmField val key: String, @JvmField val defaultValue: Any)

/** Flags checked by the receiver. */
object MeasurementFlags {
    @JvmField val TRIGGERS_AVAILABLE_FLAG = Flag("measurement.triggers_available", true)
    @JvmField val BATCHES_AVAILABLE_FLAG = Flag("measurement.batches_available", true)
}

/** Flags read by the runtime and its bridge roles. */
object ConfigFlags {
    @JvmField val refreshInterval = Flag("measurement.refresh_interval_ms", 86_400_000L)
    @JvmField val collectionEnabled = Flag("measurement.collection_enabled", true)
    @JvmField val uploadUrl = Flag("measurement.upload_url", "")
}

/**
 * The runtime's config, kept in preferences where a config fetch or a test writes it; a flag with
 * nothing stored has its default. The app id is accepted for every app alike.
 */
class MeasurementConfig(private val prefs: SharedPreferences) {
    fun isEnabled(appId: String?, flag: Flag) = prefs.getBoolean(flag.key, flag.defaultValue as Boolean)

    fun getLong(appId: String?, flag: Flag) = prefs.getLong(flag.key, flag.defaultValue as Long)

    fun getString(appId: String?, flag: Flag) = prefs.getString(flag.key, flag.defaultValue as String)!!
}
