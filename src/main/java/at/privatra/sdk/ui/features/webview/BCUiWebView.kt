/*
 * Adds to CommonWebView a user agent property, pausing driven by SDK events, and a callback
 * wrapper that lets pages ask for location permission. Any callback set here is wrapped in
 * ActivityCallback. The wrapper forwards app links, and forwards loading progress only when the
 * wrapped callback is itself a WebViewCallback. It asks this view's activity for fine and coarse
 * location.
 */
package at.privatra.sdk.ui.features.webview

import android.Manifest
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.util.AttributeSet
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import at.privatra.sdk.ui.features.common.webview.CommonWebView
import at.privatra.sdk.ui.features.common.webview.CommonWebViewCallback

internal open class BCUiWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    CommonWebView(context, attrs) {

    var userAgent: String
        get() = settings.userAgentString
        /**
         * The JVM name keeps this setter apart from the setUserAgent function it calls.
         */
        @JvmName("applyUserAgent") set(value) = setUserAgent(value)

    /** The given callback gets the page's app links; the location permission is asked of this view's activity. */
    override var callback: CommonWebViewCallback?
        get() = super.callback
        set(value) {
            // A null callback stays null; any other callback is wrapped anew on each set.
            super.callback = value?.let { ActivityCallback(it) }
        }

    /** Pauses the page while the SDK does not allow it to resume (e.g. under the PIN screen). */
    fun handleEvent(event: BCUiWebViewEvent) {
        when (event) {
            is BCUiWebViewEventOnAllowResume -> if (event.allowResume) onResume() else onPause()
        }
    }

    private inner class ActivityCallback(private val callback: CommonWebViewCallback) : WebViewCallback {
        override fun onAppLink(uri: Uri) = callback.onAppLink(uri)

        override fun onLoadingProgressChanged(progress: Int) {
            (callback as? WebViewCallback)?.onLoadingProgressChanged(progress)
        }

        override fun requestLocationPermission(onResult: (Map<String, Boolean>) -> Unit, onDenied: () -> Unit) {
            var host = context
            // Unwraps base contexts until a ComponentActivity turns up or the chain ends, for
            // example a theme wrapper around an activity.
            while (host !is ComponentActivity && host is ContextWrapper) host = host.baseContext
            if (host !is ComponentActivity) return onDenied()
            // lateinit because the result lambda unregisters the very launcher it is created with.
            // The key includes this wrapper's identity hash, so separate wrappers register
            // separately.
            lateinit var launcher: ActivityResultLauncher<Array<String>>
            launcher = host.activityResultRegistry.register(
                "bcui_web_location_${System.identityHashCode(this)}", ActivityResultContracts.RequestMultiplePermissions()
            ) { result ->
                launcher.unregister()
                onResult(result)
            }
            launcher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION))
        }
    }
}
