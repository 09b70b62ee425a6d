/*
 * Declares the card and wallet streams the payment UI observes, and the actions it can trigger:
 * resetting the current card, cancelling a card's payment and opening onboarding.
 */
package at.privatra.sdk.ui.business.card

import io.reactivex.rxjava3.core.Observable

/** The wallet's cards; implemented by the payment feature. */
interface CardRepository {
    val cardIds: Observable<List<String>>
    val currentCardIndex: Observable<Int>
    val walletState: Observable<WalletState>
    fun resetCurrentCardIndex()
    fun cancelPayment(cardId: String)
    suspend fun showAutoOnboardingWebView()
}

sealed class WalletState {
    object Active : WalletState()
    object Cancelled : WalletState()
    object Completed : WalletState()
}
