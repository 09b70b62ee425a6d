/*
 * Passes WebView chrome events to the owning view and its callback. A request for a new window
 * becomes a load in the same view through the loadUrl function passed in. Geolocation prompts are
 * answered through a WebViewCallback permission request, loading progress is forwarded, and page
 * console output is swallowed. callback is assigned from outside, and these features apply only
 * when it is a WebViewCallback.
 */
package at.privatra.sdk.ui.features.common.webview

import android.os.Message
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.WebChromeClient
import android.webkit.WebView
import at.privatra.sdk.ui.features.webview.WebViewCallback
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.injection.inject
import at.privatra.sdk.ui.presentation.viewservices.location.LocationService

internal class CommonWebChromeClient(private val loadUrl: (String) -> Unit) : WebChromeClient(),
    KoinComponent {
    var callback: CommonWebViewCallback? = null

    private val locationService: LocationService by inject()

    override fun onCreateWindow(
        view: WebView?,
        isDialog: Boolean,
        isUserGesture: Boolean,
        resultMsg: Message?
    ): Boolean {
        // resolve the link target of the new window and load it in this web view instead
        val hrefMessage = view?.handler?.obtainMessage()
        view?.requestFocusNodeHref(hrefMessage)
        // requestFocusNodeHref fills the message data with the href of the focused link under the
        // key url; with no such link the request is refused by returning false.
        val newUrl: String? = hrefMessage?.data?.getString("url")

        return if (newUrl != null) {
            loadUrl(newUrl)
            true
        } else {
            false
        }
    }

    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        val webViewCallback = this.callback as? WebViewCallback
        // Permission is granted only when location services are on, a WebViewCallback is set, and
        // at least one requested permission comes back granted. Every path passes retain as false,
        // so the page asks again next time.
        if (locationService.isLocationServiceEnabled() && webViewCallback != null) {
            webViewCallback.requestLocationPermission(
                { grantedPermissions ->
                    if (grantedPermissions.values.any { granted -> granted }) {
                        callback?.invoke(origin, true, false)
                    } else {
                        callback?.invoke(origin, false, false)
                    }
                }, { callback?.invoke(origin, false, false) })
        } else {
            callback?.invoke(origin, false, false)
        }
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)

        (callback as? WebViewCallback)?.onLoadingProgressChanged(newProgress)
    }

    override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
        // return true to suppress console messages in logcat

        return true
    }
}
