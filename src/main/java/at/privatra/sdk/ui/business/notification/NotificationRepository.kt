package at.privatra.sdk.ui.business.notification

import at.privatra.sdk.token.BCTokenListener
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.features.card.BCUiCardViewEvent
import at.privatra.sdk.ui.features.pin.BCUiPinViewEventOnForgotPin
import at.privatra.sdk.ui.features.scan.BCUiEventOnDismiss
import at.privatra.sdk.ui.features.scan.BCUiEventOnDismissDialog
import at.privatra.sdk.ui.features.webview.BCUiWebViewEvent
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

/** The host's listener for every event the SDK posts. */
fun interface BCUiEventListener {
    fun onEvent(event: Any)
}

class BCUiTrackingEventOnQrCodeScanned(val contractId: String?)

/**
 * The SDK's event bus: [post] hands each event to the host listener and to every stream of its family; the token
 * SDK's payments and wallet updates arrive on [paymentNotification] and [walletUpdatedNotification] (which replays the last).
 */
class NotificationRepository(private val tokenManager: BCTokenManager) : BCTokenListener {
    var eventListener: BCUiEventListener? = null

    private val bus = PublishRelay.create<Any>().toSerialized()
    val events: Observable<Any> = bus
    val cardViewEvent: Observable<BCUiCardViewEvent> = bus.ofType(BCUiCardViewEvent::class.java)
    val pinViewEvent: Observable<BCUiPinViewEventOnForgotPin> = bus.ofType(BCUiPinViewEventOnForgotPin::class.java)
    fun getWebViewEvent(): Observable<BCUiWebViewEvent> = bus.ofType(BCUiWebViewEvent::class.java)
    fun getBottomSheetViewEvent(): Observable<BCUiEventOnDismiss> = bus.ofType(BCUiEventOnDismiss::class.java)
    fun getDialogEvent(): Observable<BCUiEventOnDismissDialog> = bus.ofType(BCUiEventOnDismissDialog::class.java)

    private val payments = PublishRelay.create<PaymentModel>().toSerialized()
    val paymentNotification: Observable<PaymentModel> = payments
    private val walletUpdates = BehaviorRelay.create<Unit>().toSerialized()
    val walletUpdatedNotification: Observable<Unit> = walletUpdates

    init {
        tokenManager.addListener(this)
    }

    fun post(event: Any) {
        eventListener?.onEvent(event)
        bus.accept(event)
    }

    /** The payment's card with its current balance as the amount; null for an unknown card. */
    fun getBalance(payment: PaymentModel): PaymentModel? =
        tokenManager.server.balance(payment.cardId)?.let { payment.copy(amount = it) }

    override fun onPayment(cardId: String, currency: String, amount: Long) = payments.accept(PaymentModel(cardId, currency, amount))

    override fun onWalletUpdated() = walletUpdates.accept(Unit)
}
