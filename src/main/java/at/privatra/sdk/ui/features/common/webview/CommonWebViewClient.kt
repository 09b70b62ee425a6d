package at.privatra.sdk.ui.features.common.webview

import android.content.Context
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.injection.inject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shows the web view once a page has finished, unlocks clearHistory after the first page and hands links with
 * the app's scheme to the callback instead of loading them.
 */
internal class CommonWebViewClient(
    context: Context,
    private val show: () -> Unit,
    loadDelayed: (String) -> Unit,
    private val onInitialPageLoaded: () -> Unit,
    private val allowClearHistory: () -> Unit,
    loadUrlNow: (String) -> Unit,
    evaluateJs: (String) -> Unit,
) : WebViewClient(), KoinComponent {
    private val settingsRepository: SettingsRepository by inject()
    private val initialPageLoaded = AtomicBoolean(false)
    private var callback: CommonWebViewCallback? = null

    fun isInitialPageLoaded(): AtomicBoolean = initialPageLoaded

    fun setCallback(callback: CommonWebViewCallback?) {
        this.callback = callback
    }

    // the WebResourceRequest variant hands on to this one
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView?, url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme != settingsRepository.config.appScheme) return false
        callback?.onAppLink(uri)
        return true
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        show()
        if (initialPageLoaded.compareAndSet(false, true)) {
            allowClearHistory()
            onInitialPageLoaded()
        }
    }
}
