/*
 * Derives the payment screen's layout from the configuration and the card list. Flags read from
 * settingsRepository.config are fixed when the model is built. showCardContainer and currentCardId
 * follow the card repository's RxJava 3 streams, converted to RxJava 2 Observables for the view.
 * The footer relays start from the configuration, and whoever holds them can change them later.
 */
package at.privatra.sdk.ui.features.payment

import android.content.Context
import androidx.lifecycle.ViewModel
import at.privatra.sdk.core.network.BCNetworkUtil
import at.privatra.sdk.ui.business.card.CardRepository
import at.privatra.sdk.ui.business.models.BCUiEnvironment
import at.privatra.sdk.ui.business.settings.SettingsRepository
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.progress.ProgressService
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable

/**
 * Bridges RxJava 3 to RxJava 2 through a Flowable. Under backpressure only the latest item is
 * kept, so a slow consumer sees the newest state rather than every step.
 */
private fun <T : Any> io.reactivex.rxjava3.core.Observable<T>.toRx2(): Observable<T> =
    Observable.fromPublisher(toFlowable(io.reactivex.rxjava3.core.BackpressureStrategy.LATEST))

/** The payment screen's parts as the configuration and the cards decide. */
internal class BCUiPaymentViewModel(
    context: Context,
    settingsRepository: SettingsRepository,
    cardRepository: CardRepository
) : ViewModel() {

    private val config = settingsRepository.config

    val navigationRequest: ViewRequest<NavigationRequest> = ViewRequestImpl()
    val messageRequest: ViewRequest<MessageRequest> = ViewRequestImpl()
    var progressService: ProgressService? = null

    val isTestEnvironment = config.sdkEnvironment != BCUiEnvironment.PRODUCTION
    val hasVasWebView = config.enableVasWebView

    val showCardHeader: Observable<Boolean> = Observable.just(!config.enableCustomHeader)
    val showCustomHeader: Observable<Boolean> = Observable.just(config.enableCustomHeader)
    /** This app's custom header has no maximised state. */
    val maximizeCustomHeader: Observable<Boolean> = Observable.just(false)
    val showCardContainer: Observable<Boolean> = cardRepository.cardIds.map { it.isNotEmpty() }.toRx2()
    // Emits the id at currentCardIndex; an index outside the list gives "", which is filtered out,
    // and repeats are dropped. For example, ids [a, b] with index 1 give b, and index 2 emits
    // nothing.
    val currentCardId: Observable<String> = io.reactivex.rxjava3.core.Observable
        .combineLatest(cardRepository.cardIds, cardRepository.currentCardIndex) { ids, index -> ids.getOrElse(index) { "" } }
        .filter { it.isNotEmpty() }.distinctUntilChanged().toRx2()
    /** The VAS page can't load while offline. */
    val isVasWebViewError: Observable<Boolean> = Observable.fromCallable { !BCNetworkUtil.isNetworkConnected(context) }

    // BehaviorRelays replay their current value to each new subscriber, so the footer starts shown
    // only when the VAS web view is enabled.
    val showFooterContainer: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(hasVasWebView)
    val showCustomFooter: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(config.enableCustomFooter)
}
