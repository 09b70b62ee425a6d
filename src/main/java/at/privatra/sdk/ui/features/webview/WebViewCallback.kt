package at.privatra.sdk.ui.features.webview

import at.privatra.sdk.ui.features.common.webview.CommonWebViewCallback

internal interface WebViewCallback : CommonWebViewCallback {
    /** Asks for the location permissions; [onResult] gets each permission with whether it was granted. */
    fun requestLocationPermission(onResult: (Map<String, Boolean>) -> Unit, onDenied: () -> Unit)

    fun onLoadingProgressChanged(progress: Int)
}
