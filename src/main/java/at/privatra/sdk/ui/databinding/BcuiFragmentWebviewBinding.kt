/*
 * Same shape for the layout with a BCUiWebView under webView: one lookup at construction, internal
 * to the module, created only through inflate, which adds the view to parent when attach is set.
 */
package at.privatra.sdk.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.webview.BCUiWebView

internal class BcuiFragmentWebviewBinding private constructor(private val rootView: View) : ViewBinding {
    val webView: BCUiWebView = rootView.child(R.id.webView)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BcuiFragmentWebviewBinding(inflater.inflateBinding(R.layout.bcui_fragment_webview, parent, attachToParent))
    }
}
