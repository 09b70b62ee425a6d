/*
 * Base for the payment overlay page view models. It derives the fixed amount and header text from
 * the PaymentModel and exposes the relays the view binds to. The BehaviorRelays hold state that a
 * subclass sets in init and replay it to a later subscriber. The two PublishRelays carry click
 * events, which are not replayed.
 */
package at.privatra.sdk.ui.features.card.paymentoverlay.payment

import androidx.fragment.app.Fragment
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.provider.ProviderRepository
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel
import at.privatra.sdk.ui.features.provider.BCUiLoadingIndicatorStyle
import at.privatra.sdk.ui.injection.KoinComponent
import at.privatra.sdk.ui.injection.inject
import at.privatra.sdk.ui.presentation.extensions.formatAmount
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay

internal abstract class PaymentOverlayPaymentViewModel(paymentModel: PaymentModel) : PaymentOverlayViewModel(), KoinComponent {

    val providerRepository: ProviderRepository by inject()

    val amount = paymentModel.run {
        formatAmount(currency, amount)
    }

    abstract val backgroundColor: Int

    val headerMessage = paymentModel.headerMessage
    val message = BehaviorRelay.create<String?>()
    val icon = BehaviorRelay.create<Int>()

    enum class PageType {
        AMOUNT, RELOAD, CONFIRM, CONFIRMED
    }

    /**
     * Starts as AMOUNT, which the view handles by leaving the reload button as it is.
     */
    val pageType = BehaviorRelay.createDefault<PageType>(PageType.AMOUNT)
    val buttonText = BehaviorRelay.create<String>()

    val onNextClicked = PublishRelay.create<Unit>()
    val onButtonClicked = PublishRelay.create<Unit>()

    fun getLoadingFragment(): Fragment {
        providerRepository.loadingViewProvider?.getLoadingView(BCUiLoadingIndicatorStyle.LIGHT)?.let {
            return it
        }

        // Thrown when no loading view provider is set or when it returns null for the LIGHT style.
        throw Exception("Loading view provider provider not set!")
    }
}
