package at.privatra.sdk.ui.features.card

import androidx.fragment.app.Fragment

/** The card screen: a header and the card carousel. */
internal abstract class BCUiCardFragment : Fragment() {

    companion object {
        fun createInstance(): BCUiCardFragment = BCUiCardFragmentImpl.createInstance()
    }
}
