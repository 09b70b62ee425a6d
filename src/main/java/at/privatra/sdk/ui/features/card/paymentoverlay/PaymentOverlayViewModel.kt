package at.privatra.sdk.ui.features.card.paymentoverlay

import at.privatra.sdk.ui.business.models.PaymentModel
import io.reactivex.disposables.CompositeDisposable
import yb.d_2

/** A payment overlay page's logic; its [bus] tells the card repository what the page asks for. */
internal abstract class PaymentOverlayViewModel {

    protected val disposables = CompositeDisposable()

    val bus = d_2<BusEvent>()

    open fun dispose() = disposables.dispose()

    sealed class BusEvent {
        data class PaymentReloadEvent(val paymentModel: PaymentModel, val retryCount: Int, val reloadCount: Int) : BusEvent()
        object StartMerchantTokenEvent : BusEvent()
        data class AmountReloadEvent(val retryCount: Int) : BusEvent()
    }
}
