package at.privatra.sdk.ui.features.common.webview

import android.net.Uri

internal interface CommonWebViewCallback {
    /** A link with the app scheme was tapped in the page. */
    fun onAppLink(uri: Uri)
}
