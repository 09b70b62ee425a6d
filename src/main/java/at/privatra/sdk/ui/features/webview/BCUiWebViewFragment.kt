/*
 * The plain web screen as its host sees it: load a URL and navigateBack. BCUiWebViewFragmentImpl
 * builds the instances.
 */
package at.privatra.sdk.ui.features.webview

import androidx.fragment.app.Fragment

abstract class BCUiWebViewFragment : Fragment() {
    abstract fun load(url: String)
    abstract fun navigateBack(): Boolean

    companion object {
        fun createInstance(): BCUiWebViewFragment = BCUiWebViewFragmentImpl.createInstance()
    }
}
