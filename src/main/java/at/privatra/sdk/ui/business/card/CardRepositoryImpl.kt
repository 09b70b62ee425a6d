/*
 * Turns the token SDK's callbacks into per-card UI state, held in one BehaviorRelay map keyed by
 * card id, and sends the user's choices back to the server. A reported payment state picks a page
 * through show. Confirming switches the card to waiting and asks the server to charge it. A
 * completed payment shows SUCCESS and marks the wallet Completed. The current card index follows
 * card-changed events from the notification bus and starts at -1.
 */
package at.privatra.sdk.ui.business.card

import at.privatra.sdk.token.BCTokenListener
import at.privatra.sdk.token.BCTokenManager
import at.privatra.sdk.ui.business.models.PaymentModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.business.provider.BCUiCardProvider
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.features.card.paymentoverlay.PaymentOverlayViewModel.BusEvent
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.utils.rx.subscribeMain
import com.jakewharton.rxrelay3.BehaviorRelay
import io.reactivex.rxjava3.core.Observable
import java.util.Collections

/** The payment overlay page a card shows. */
enum class PaymentPage { CONFIRM, CONFIRM_MERCHANT_TOKEN, ERROR, TOKEN_REVOKED, SUCCESS, TOKEN_BURNED }

/** What a card shows: the [page] for its [payment], or none; [waiting] while a confirmed payment is charged. */
data class CardState(val page: PaymentPage? = null, val payment: PaymentModel? = null, val waiting: Boolean = false)

/**
 * The wallet's cards over the token SDK: the card ids, the current card (moved by card-changed events), the wallet
 * state and each card's payment as the server reports it; the payment pages' requests go back to the server.
 */
internal class CardRepositoryImpl(
    private val tokenManager: BCTokenManager,
    notificationRepository: NotificationRepository,
    private val navigationHandler: BCUiNavigationHandler
) : CardRepository, BCTokenListener, BCUiCardProvider {

    private val cards = tokenManager.server.cards
    /**
     * -1 means no card is selected. indexOfFirst also yields -1 for an unknown id, which
     * currentContractId turns into null through getOrNull.
     */
    private val index = BehaviorRelay.createDefault(-1)
    private val wallet = BehaviorRelay.createDefault<WalletState>(WalletState.Active)
    private val states = BehaviorRelay.createDefault(emptyMap<String, CardState>())
    private val confirmedMerchantTokens = Collections.synchronizedSet(mutableSetOf<String>())
    private var onboardingShown = false

    /**
     * The ids are mapped once, at construction, so cardIds emits that single list.
     */
    override val cardIds: Observable<List<String>> = Observable.just(cards.map { it.id })
    override val currentCardIndex: Observable<Int> = index
    override val walletState: Observable<WalletState> = wallet
    override val currentContractId get() = cards.getOrNull(index.value!!)?.contractId

    init {
        tokenManager.addListener(this)
        notificationRepository.cardViewEvent.ofType(BCUiCardViewEventOnCardChanged::class.java)
            .subscribeMain { event -> index.accept(cards.indexOfFirst { it.id == event.cardId }) }
    }

    fun card(cardId: String) = cards.first { it.id == cardId }

    /**
     * A card without an entry reads as an empty CardState. distinctUntilChanged compares
     * data-class values, so a card's observers only see changes to its own state.
     */
    fun state(cardId: String): Observable<CardState> = states.map { it[cardId] ?: CardState() }.distinctUntilChanged()

    private fun stateOf(cardId: String) = states.value!![cardId]

    /**
     * Synchronized so that two callbacks cannot read the same map and overwrite each other's
     * entry.
     */
    @Synchronized
    private fun update(cardId: String, state: CardState?) =
        states.accept(if (state == null) states.value!! - cardId else states.value!! + (cardId to state))

    override fun onPaymentState(cardId: String, currency: String, amount: Long, state: String) {
        // The state string must exactly match a PaymentPage name, or valueOf throws
        // IllegalArgumentException.
        show(cardId, PaymentPage.valueOf(state), PaymentModel(cardId, currency, amount))
        wallet.accept(WalletState.Active)
    }

    /** A merchant token the user confirmed before skips its confirm page. */
    private fun show(cardId: String, page: PaymentPage, payment: PaymentModel?) =
        if (page == PaymentPage.CONFIRM_MERCHANT_TOKEN && cardId in confirmedMerchantTokens) charge(cardId, payment)
        else update(cardId, CardState(page, payment))

    private fun charge(cardId: String, payment: PaymentModel?) {
        // The page is cleared while waiting, so the card shows no overlay page until a new state
        // is set.
        update(cardId, CardState(payment = payment, waiting = true))
        tokenManager.server.confirmPayment(cardId)
    }

    override fun onPayment(cardId: String, currency: String, amount: Long) {
        update(cardId, CardState(PaymentPage.SUCCESS, PaymentModel(cardId, currency, amount)))
        wallet.accept(WalletState.Completed)
    }

    override fun onWalletUpdated() = Unit

    /** The user confirmed the card's payment (or merchant token): the server charges it. */
    fun confirm(cardId: String) {
        // A card with no pending state is ignored.
        val state = stateOf(cardId) ?: return
        // Remembering the card lets later CONFIRM_MERCHANT_TOKEN states for it go straight to
        // charge.
        if (state.page == PaymentPage.CONFIRM_MERCHANT_TOKEN) confirmedMerchantTokens += cardId
        charge(cardId, state.payment)
    }

    fun onPaymentOverlayEvent(cardId: String, event: BusEvent) {
        when (event) {
            is BusEvent.PaymentReloadEvent -> update(cardId, CardState(PaymentPage.CONFIRM, event.paymentModel))
            // Acts only when the card already has a state, and reuses its payment for the
            // merchant-token page.
            BusEvent.StartMerchantTokenEvent -> stateOf(cardId)?.let { show(cardId, PaymentPage.CONFIRM_MERCHANT_TOKEN, it.payment) }
            is BusEvent.AmountReloadEvent -> {
                // Clears the card's page before asking the token SDK for the wallet again.
                update(cardId, null)
                wallet.accept(WalletState.Active)
                tokenManager.refreshWallet()
            }
        }
    }

    override fun resetCurrentCardIndex() = index.accept(-1)

    override fun cancelPayment(cardId: String) {
        // A card without a state has no payment to cancel, so the server is not called.
        stateOf(cardId) ?: return
        tokenManager.server.cancelPayment(cardId)
        update(cardId, null)
        wallet.accept(WalletState.Cancelled)
    }

    /** A wallet without cards opens the onboarding page, once. */
    override suspend fun showAutoOnboardingWebView() {
        // onboardingShown is held only in memory, so a new instance can show the page again.
        if (cards.isNotEmpty() || onboardingShown) return
        onboardingShown = true
        navigationHandler.navigate(NavigationRequest.WebView(tokenManager.server.onboardingUrl))
    }
}
