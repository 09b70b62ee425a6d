/*
 * Gives the card screen a header model whose navigation action asks the navigation handler to go
 * Back when run.
 */
package at.privatra.sdk.ui.features.card

import androidx.lifecycle.ViewModel
import at.privatra.sdk.ui.presentation.viewservices.navigation.BCUiNavigationHandler
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.Callable

internal class NavigationAction(val action: Callable<Unit>)

internal class CardHeaderViewModel(val navigationAction: NavigationAction)

/** The card screen's header, whose back button leaves the screen. */
internal class BCUiCardViewModel(navigationHandler: BCUiNavigationHandler) : ViewModel() {
    /**
     * Observable.just emits this single header model to each subscriber and completes; the handler
     * is called only when the action runs.
     */
    val cardHeaderViewModel: Observable<CardHeaderViewModel> = Observable.just(
        CardHeaderViewModel(NavigationAction { navigationHandler.navigate(NavigationRequest.Back) })
    )
}
