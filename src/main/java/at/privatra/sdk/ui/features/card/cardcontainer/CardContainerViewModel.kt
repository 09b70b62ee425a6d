/*
 * Turns CardRepository streams into relays for the card pager: the card list, the in-range current
 * index, a disable flag derived from the wallet state, and cancel visibility. The init block
 * resets the repository index before it subscribes, then wires these relays together. Page
 * selections and the end of a scroll post a BCUiCardViewEventOnCardChanged to
 * notificationRepository, and cancel clicks call cancelPayment for the repository's current card.
 * All subscriptions are held in one CompositeDisposable that is disposed in onCleared.
 */
package at.privatra.sdk.ui.features.card.cardcontainer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.card.WalletState
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.card.BCUiCardViewEventOnCardChanged
import at.privatra.sdk.ui.utils.rx.subscribeIO
import at.privatra.sdk.ui.utils.rx.subscribeMain

import com.jakewharton.rxrelay3.BehaviorRelay

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.functions.BiFunction

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.math.max
import kotlin.math.min

import kotlinx.coroutines.launch

internal class CardContainerViewModel(
    private val cardRepository: CardRepository,
    private val notificationRepository: NotificationRepository,
) : ViewModel() {

    private val disposables = CompositeDisposable()

    // API interaction

    val cardIds = cardRepository.cardIds
    val disableActions: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    val showCancel: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    private val cardIndex = cardRepository.currentCardIndex
    val currentCardIndex: BehaviorRelay<Int> = BehaviorRelay.create()
    val isScrolling: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    var backButtonEnabled: BehaviorRelay<Boolean> = BehaviorRelay.create()
    var forwardButtonEnabled: BehaviorRelay<Boolean> = BehaviorRelay.create()
    private val scrollingFlag = AtomicBoolean(false)
    /**
     * Computed on every access by blocking for the first list that cardIds delivers.
     */
    val cardCount get() = cardIds.blockingFirst().size
    val tabLayoutVisibility = BehaviorRelay.createDefault(false)

    // Initialization

    init {
        cardRepository.resetCurrentCardIndex()

        // Only indices inside the card list reach currentCardIndex; for example, with three cards,
        // -1 and 3 are dropped.
        disposables.add(cardIndex subscribeIO this::onCardFromRepositoryFocused)
        disposables.add(cardRepository.walletState subscribeIO this::onWalletStateChanged)
        disposables.add(isScrolling.distinctUntilChanged() subscribeIO this::onIsScrollingChanged)
        // combineLatest emits only after both sources have emitted, so showCancel keeps its
        // default of false until cardIndex first emits. Example: not disabled and index 2 give
        // true; disabled, or index -1, gives false.
        disposables.add(
            Observable.combineLatest(
                disableActions,
                cardIndex,
                BiFunction<Boolean, Int, Boolean> { disabled, index -> !disabled && index >= 0 }
            ) subscribeMain { showCancel.accept(it) }
        )
        // skip(1) drops the list that is current when the subscription starts, so only later
        // changes arrive.
        disposables.add(cardRepository.cardIds.skip(1) subscribeIO this::onCardIdsChanged)

        // Each emission of either the card list or the cancel visibility starts a new coroutine in
        // viewModelScope.
        disposables.add(Observable.merge(cardIds, showCancel) subscribeIO { showAutoOnboardingWebView() })
    }

    // Events

    private fun onCardFromRepositoryFocused(index: Int) {
        if (index in 0 until cardCount) {
            currentCardIndex.accept(index)
        }
    }

    private fun onWalletStateChanged(walletState: WalletState) {
        // Actions are disabled only for the Cancelled and Completed wallet states.
        disableActions.accept(walletState in listOf(WalletState.Cancelled, WalletState.Completed))
    }

    /**
     * Because the upstream uses distinctUntilChanged, this runs once per change, and an event is
     * posted only on the change to idle; it returns early if there is no index yet or the index is
     * past the end of the list.
     */
    private fun onIsScrollingChanged(isScrolling: Boolean) {
        if (!isScrolling) {
            val index = currentCardIndex.value ?: return
            val cardId = cardIds.blockingFirst().getOrNull(index) ?: return
            val event = BCUiCardViewEventOnCardChanged(cardId)
            notificationRepository.post(event)
        }
    }

    private fun onCardIdsChanged(cardIds: List<String>) {

    }

    private fun showAutoOnboardingWebView() {
        viewModelScope.launch {
            cardRepository.showAutoOnboardingWebView()
        }
    }

    // Actions

    fun onPageSelected(position: Int, fromUser: Boolean = false) {
        // Notify that the selected card changed
        if (position in 0 until cardCount) {
            scrollingFlag.set(fromUser)
            // The range check above keeps this lookup inside the list.
            val cardId = cardIds.blockingFirst()[position]
            val event = BCUiCardViewEventOnCardChanged(cardId)
            notificationRepository.post(event)
        }
    }

    fun onCancelClicked() {
        // This reads the repository's index, not currentCardIndex, and returns when that index is
        // outside the current list.
        val index = cardIndex.blockingFirst()
        if (index !in 0 until cardCount) {
            return
        }
        val cardId = cardIds.blockingFirst()[index]
        cardRepository.cancelPayment(cardId)
    }

    fun onBackButtonClicked() {
        // Clamped at the first card: index 0 gives max(-1, 0) = 0.
        val nextIndex = max(cardIndex.blockingFirst() - 1, 0)
        onPageSelected(nextIndex)
    }

    fun onForwardButtonClicked() {
        // Clamped at the last card: with 3 cards and index 2, min(3, 2) = 2.
        val nextIndex = min(cardIndex.blockingFirst() + 1, cardCount - 1)
        onPageSelected(nextIndex)
    }

    // Clean-up

    override fun onCleared() {
        // Disposing here ends every subscription made in init when the view model is cleared.
        disposables.dispose()
        super.onCleared()
    }
}
