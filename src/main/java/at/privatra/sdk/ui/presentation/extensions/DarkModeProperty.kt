/*
 * Property form of isDarkMode(), which re-reads the configuration on each access.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context

val Context.isDarkMode: Boolean get() = isDarkMode()
