package at.privatra.sdk.ui.presentation.viewservices.navigation

import at.privatra.sdk.token.BCCardMenu
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

sealed class NavigationRequest {
    /** Leaves the current screen. */
    object Back : NavigationRequest()
    /** Closes the dialog shown. */
    object CloseDialog : NavigationRequest()
    /** The payment screen, dropping the screens before it. */
    object Store : NavigationRequest()
    object Scan : NavigationRequest()
    class Settings(val cardMenu: BCCardMenu) : NavigationRequest()
    class WebView(val url: String) : NavigationRequest()
}

/** The host that turns navigation into screen changes. */
interface BCUiNavigationHandler {
    fun navigate(request: NavigationRequest)
    fun showProgress(visible: Boolean)

    enum class Mode { OVERLAY }
}

/** Hands a view model's navigation requests and direct navigation calls to the host, on the main thread. */
class NavigationService(private val handler: BCUiNavigationHandler) : Disposable {
    private val disposables = CompositeDisposable()

    fun subscribeViewRequest(request: ViewRequest<NavigationRequest>) {
        disposables.add(request.requests.subscribeMain(handler::navigate))
    }

    fun navigateToStoreWithFinish() = handler.navigate(NavigationRequest.Store)

    override fun dispose() = disposables.dispose()
    override fun isDisposed() = disposables.isDisposed
}
