/*
 * Binds the layout holding a BCUiVasWebView under the webView id; the cast to that class happens
 * when the binding is built, so a different view there fails then. inflate is the only way to
 * create it.
 */
package at.privatra.sdk.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.vas.BCUiVasWebView

internal class BcuiFragmentVasWebviewBinding private constructor(private val rootView: View) : ViewBinding {
    val webView: BCUiVasWebView = rootView.child(R.id.webView)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BcuiFragmentVasWebviewBinding(inflater.inflateBinding(R.layout.bcui_fragment_vas_webview, parent, attachToParent))
    }
}
