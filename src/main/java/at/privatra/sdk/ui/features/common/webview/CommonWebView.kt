/*
 * Provides a WebView set up with JavaScript, DOM and database storage, multiple windows,
 * geolocation, a cache mode chosen by network quality, and dark rendering that matches the app
 * theme. It stays invisible until its view client signals that it may be shown. Both clients are
 * built with lambdas that call back into this view to show it, load URLs, report the first page,
 * unlock clearHistory or run scripts. Setting callback hands it to both clients.
 */
package at.privatra.sdk.ui.features.common.webview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature
import at.privatra.sdk.core.network.BCNetworkUtil
import at.privatra.sdk.token.BCTokenException
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.presentation.extensions.isDarkMode

@SuppressLint("RestrictedApi")
internal open class CommonWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = DEFAULT_STYLE_ATTR
) : WebView(context, attrs, defStyleAttr) {

    open val isInitialPageLoaded: Boolean
        get() = webViewClient.isInitialPageLoaded().get()
    /**
     * Set only by the view client's signal and reset by the next clearHistory, so each signal
     * permits exactly one history clear.
     */
    private var clearHistoryAllowed: Boolean = false
    open var onInitialPageLoaded: (() -> Unit)? = null
    open var callback: CommonWebViewCallback? = null
        set(value) {
            field = value
            chromeClient.callback = callback
            webViewClient.setCallback(callback)
        }

    /**
     * New-window URLs from the chrome client go through load, so they also wait 200 ms.
     */
    private val chromeClient = CommonWebChromeClient(::load)
    private val webViewClient = CommonWebViewClient(
        context,
        { visibility = View.VISIBLE },
        { url -> load(url) },
        { onInitialPageLoaded?.invoke() },
        { clearHistoryAllowed = true },
        { url -> loadUrl(url) },
        { script -> evaluateJavascript(script, null) }
    )

    init {
        // Hidden until the view client invokes the first lambda passed to it.
        visibility = View.INVISIBLE

        // If the environment cannot be read, the exception is ignored and content debugging stays
        // off.
        try {
            //debugging available in staging only
            if (BCTokenManager.Instance.get().getEnvironment() == BCTokenManager.Environment.STAGING) {
                setWebContentsDebuggingEnabled(true)
            }
        } catch (e:BCTokenException){}

        CookieManager.getInstance().setAcceptCookie(true)
        settings.javaScriptEnabled = true
        settings.setSupportMultipleWindows(true)
        settings.domStorageEnabled = true
        settings.databaseEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.setGeolocationEnabled(true)
        // On a connected, good network pages load normally; offline or on a bad network, cached
        // content is used even if stale, and the network is used only when nothing is cached.
        if (BCNetworkUtil.isNetworkConnected(context) && !BCNetworkUtil.isBadNetwork(context)) {
            settings.cacheMode = WebSettings.LOAD_DEFAULT
        } else {
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        }
        setWebChromeClient(chromeClient)
        setWebViewClient(webViewClient)
        // consume touch-down events, and touch-up events while focused
        setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action != MotionEvent.ACTION_DOWN && event.action != MotionEvent.ACTION_UP) {
                false
            } else event.action == MotionEvent.ACTION_DOWN || v.hasFocus()
        })

        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            if (context.isDarkMode()) {
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_ON)
            } else {
                WebSettingsCompat.setForceDark(settings, WebSettingsCompat.FORCE_DARK_OFF)
            }
        }

        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK_STRATEGY)) {
            // The strategy is set only in dark mode, and it limits darkening to pages that provide
            // their own dark theme.
            if (context.isDarkMode()) {
                WebSettingsCompat.setForceDarkStrategy(
                    settings,
                    WebSettingsCompat.DARK_STRATEGY_WEB_THEME_DARKENING_ONLY
                )
            }
        }
    }

    fun load(url: String) {
        // Unlike loadUrl, which loads at once, this posts the load to run 200 ms later on the
        // view's thread.
        postDelayed({ loadUrl(url) }, 200L)
    }

    fun navigateBack(): Boolean {
        // Returns whether a back step was taken, so the caller can handle the back press itself
        // when the history is empty.
        if (canGoBack()) {
            goBack()
            return true
        }
        return false
    }

    override fun clearHistory() {
        if (clearHistoryAllowed) {
            clearHistoryAllowed = false
            super.clearHistory()
        }
    }

    fun setUserAgent(userAgent: String) {
        settings.userAgentString = userAgent
    }

    companion object {
        /**
         * Zero as defStyleAttr means no default style attribute is looked up.
         */
        const val DEFAULT_STYLE_ATTR = 0
    }
}
