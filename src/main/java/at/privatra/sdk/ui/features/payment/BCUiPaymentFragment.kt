package at.privatra.sdk.ui.features.payment

import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler

/** The payment screen: the cards, their payment overlays and the VAS footer. */
internal abstract class BCUiPaymentFragment : Fragment() {

    abstract var mode: BCUiNavigationHandler.Mode

    companion object {
        fun createInstance(): BCUiPaymentFragment = BCUiPaymentFragmentImpl.createInstance()
    }
}
