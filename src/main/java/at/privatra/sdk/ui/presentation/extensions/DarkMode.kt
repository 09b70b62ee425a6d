/*
 * Masks uiMode with UI_MODE_NIGHT_MASK; only UI_MODE_NIGHT_YES counts as dark, so an undefined
 * mode is light.
 */
package at.privatra.sdk.ui.presentation.extensions

import android.content.Context
import android.content.res.Configuration

fun Context.isDarkMode(): Boolean =
    resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES
