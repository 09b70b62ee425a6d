/*
 * Stores two feedback switches in a private preferences file; both read true until they are first
 * set.
 */
package at.privatra.sdk.ui.features.provider

import android.content.Context

/** Whether the SDK may play sounds and vibrate; kept in the app's preferences. */
class BCUiFeedbackSettings(context: Context) {
    private val preferences = context.getSharedPreferences("bcui_feedback_settings", Context.MODE_PRIVATE)

    var canPlaySound: Boolean
        get() = preferences.getBoolean(SOUND, true)
        set(value) = preferences.edit().putBoolean(SOUND, value).apply()

    var canVibrate: Boolean
        get() = preferences.getBoolean(VIBRATION, true)
        set(value) = preferences.edit().putBoolean(VIBRATION, value).apply()

    private companion object {
        const val SOUND = "can_play_sound"
        const val VIBRATION = "can_vibrate"
    }
}
