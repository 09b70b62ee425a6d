/*
 * Copies the fragment's resource configuration, sets Locale.getDefault() on the copy and writes it
 * back with the deprecated updateConfiguration, so resources loaded afterwards follow the default
 * locale.
 */
package at.privatra.sdk.ui.presentation.viewservices.locale

import android.content.res.Configuration
import androidx.fragment.app.Fragment
import java.util.Locale

/** Re-applies the app's locale to the screen's resources. */
class LocaleProvider(private val fragment: Fragment) {
    @Suppress("DEPRECATION")
    fun setLocale() {
        val resources = fragment.resources
        val configuration = Configuration(resources.configuration).apply { setLocale(Locale.getDefault()) }
        resources.updateConfiguration(configuration, resources.displayMetrics)
    }
}
