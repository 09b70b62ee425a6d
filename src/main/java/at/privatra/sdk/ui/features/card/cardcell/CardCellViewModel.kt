/*
 * Turns one card id into what a card cell shows: initialize feeds the id, and the card and its
 * payment state derive from it, while the wallet state comes straight from the repository. The
 * visibilities follow the state's page and waiting flags.
 */
package at.privatra.sdk.ui.features.card.cardcell

import androidx.lifecycle.ViewModel
import at.privatra.sdk.ui.business.card.CardRepositoryImpl
import at.privatra.sdk.ui.business.card.CardState
import at.privatra.sdk.ui.business.card.WalletState
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel.BusEvent
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Observable

/** One card: its barcode and info while it has no payment page, the page, or the wait while a payment is charged. */
internal class CardCellViewModel(private val cardRepository: CardRepositoryImpl) : ViewModel() {

    private val cardId = BehaviorRelay.create<String>()
    private val card = cardId.map { cardRepository.card(it) }
    private val wallet = cardRepository.walletState

    /**
     * switchMap drops the previous id's state stream when a new id arrives.
     */
    val paymentOverlayState: Observable<CardState> = cardId.switchMap { cardRepository.state(it) }

    /**
     * Example: page null and waiting true shows card info and the wait view but hides the barcode
     * and the payment page.
     */
    val barcodeViewVisibility: Observable<Boolean> = paymentOverlayState.map { it.page == null && !it.waiting }
    val barcodeViewModel: Observable<String> = card.map { it.contractId }
    val cardInfoViewVisibility: Observable<Boolean> = paymentOverlayState.map { it.page == null }
    val cardInfoViewModel = card
    val cardOverlayViewVisibility: Observable<Boolean> = wallet.map { it != WalletState.Active }
    val cardOverlayViewModel = wallet
    val paymentOverlayViewVisibility: Observable<Boolean> = paymentOverlayState.map { it.page != null }
    /**
     * Pageless states are filtered out, so subscribers only ever see states that have a page.
     */
    val paymentOverlayViewModel: Observable<CardState> = paymentOverlayState.filter { it.page != null }
    val waitingViewVisibility: Observable<Boolean> = paymentOverlayState.map { it.waiting }

    fun initialize(cardId: String) = this.cardId.accept(cardId)

    /**
     * Needs initialize first; cardId.value is null before that, and the assertion throws.
     */
    fun onConfirmed() = cardRepository.confirm(cardId.value!!)

    fun onPaymentOverlayEvent(event: BusEvent) = cardRepository.onPaymentOverlayEvent(cardId.value!!, event)
}
