package at.privatra.sdk.ui.features.provider

import androidx.fragment.app.Fragment

enum class BCUiLoadingIndicatorStyle { LIGHT, DARK }

/** The host's loading indicator, a fresh fragment per call. */
fun interface BCUiLoadingViewProvider {
    fun getLoadingView(style: BCUiLoadingIndicatorStyle): Fragment?
}
