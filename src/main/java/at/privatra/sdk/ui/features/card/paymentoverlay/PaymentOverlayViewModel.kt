package at.privatra.sdk.ui.features.card.paymentoverlay

import at.privatra.sdk.ui.business.models.PaymentModel
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.disposables.CompositeDisposable

/** A payment overlay page's logic; its [bus] tells the card repository what the page asks for. */
internal abstract class PaymentOverlayViewModel {

    protected val disposables = CompositeDisposable()

    val bus = PublishRelay.create<BusEvent>()

    open fun dispose() = disposables.dispose()

    sealed class BusEvent {
        data class PaymentReloadEvent(val paymentModel: PaymentModel, val retryCount: Int, val reloadCount: Int) : BusEvent()
        object StartMerchantTokenEvent : BusEvent()
        data class AmountReloadEvent(val retryCount: Int) : BusEvent()
    }
}
