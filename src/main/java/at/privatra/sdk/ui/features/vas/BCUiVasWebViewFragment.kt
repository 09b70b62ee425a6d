/*
 * The VAS web screen as its host sees it: load a URL, navigateBack, and pass on the current card
 * id. Instances come from BCUiVasWebViewFragmentImpl.
 */
package at.privatra.sdk.ui.features.vas

import androidx.fragment.app.Fragment

abstract class BCUiVasWebViewFragment : Fragment() {
    abstract fun load(url: String)
    abstract fun navigateBack(): Boolean
    abstract fun setCurrentCardId(cardId: String)

    companion object {
        fun createInstance(overlayWebViewOptions: String?, openedFromMainVas: Boolean): BCUiVasWebViewFragment =
            BCUiVasWebViewFragmentImpl.createInstance(overlayWebViewOptions, openedFromMainVas)
    }
}
