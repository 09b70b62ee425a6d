/*
 * The shared web view model: maps app links from the page to navigation and builds the user agent.
 */
package at.privatra.sdk.ui.features.webview

import android.content.Context
import android.net.Uri
import android.webkit.WebSettings
import androidx.lifecycle.ViewModel
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.features.common.webview.CommonWebViewCallback
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest

internal open class BCUiWebViewViewModel(
    private val context: Context,
    private val settingsRepository: SettingsRepository,
) : ViewModel() {
    /**
     * Scan and Back are raised here; settings goes straight to the repository instead.
     */
    val navigationRequest = ViewRequestImpl<NavigationRequest>()

    /** Turns the page's app links (`<appScheme>://scan`, `://settings`, `://close`) into navigation. */
    val webViewCallback: CommonWebViewCallback? = object : CommonWebViewCallback {
        override fun onAppLink(uri: Uri) {
            when (uri.host) {
                "scan" -> navigationRequest.raise(NavigationRequest.Scan)
                "settings" -> settingsRepository.openSettings()
                "close" -> navigationRequest.raise(NavigationRequest.Back)
            }
        }
    }

    /**
     * The system's default user agent, then a space, then BCUiSdk.
     */
    fun getUserAgent() = "${WebSettings.getDefaultUserAgent(context)} $USER_AGENT_SUFFIX"

    private companion object {
        const val USER_AGENT_SUFFIX = "BCUiSdk"
    }
}
