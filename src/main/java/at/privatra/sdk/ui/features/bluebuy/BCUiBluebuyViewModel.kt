/*
 * Backs the BlueBuy screen: initialize starts one machine search, and the outcome either goes out
 * on the notification repository or becomes a warning dialog. The screen reads showProgress and
 * the request channels, and the dialog's dismiss hook turns into a Back navigation request.
 * Subscriptions live in disposables until onCleared.
 */
package at.privatra.sdk.ui.features.bluebuy

import android.app.Application
import androidx.lifecycle.ViewModel
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepository
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.ui.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionRequest
import at.privatra.sdk.ui.utils.rx.subscribeMain
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Optional

/**
 * Looks for the vending machine off the main thread while [showProgress] is true. A machine found goes to the host
 * as [BCUiBluebuyViewEventOnMachineFound]; none found shows a dialog whose closing leaves the screen.
 */
class BCUiBluebuyViewModel(
    private val context: Application,
    private val blueBuyRepository: BlueBuyRepository,
    private val notificationRepository: NotificationRepository
) : ViewModel() {
    val navigationRequest = ViewRequestImpl<NavigationRequest>()
    val messageRequest = ViewRequestImpl<MessageRequest>()
    val permissionRequest = ViewRequestImpl<PermissionRequest>()
    /**
     * Starts false, so a subscriber before initialize sees no progress; hide() gives the screen a
     * read-only view that still replays the latest value.
     */
    private val progress = BehaviorRelay.createDefault(false)
    val showProgress: Observable<Boolean> = progress.hide()
    private val disposables = CompositeDisposable()

    fun initialize(machineName: String?) {
        progress.accept(true)
        // findMachine may return null for no machine; RxJava cannot emit null, so the result
        // travels wrapped in an Optional.
        disposables.add(Observable.fromCallable { Optional.ofNullable(blueBuyRepository.findMachine(machineName)) }
            .subscribeOn(Schedulers.io()) subscribeMain { machine ->
            progress.accept(false)
            if (machine.isPresent) {
                notificationRepository.post(BCUiBluebuyViewEventOnMachineFound(machine.get()))
            } else {
                // A single primary OK action; onDismiss is set on the built model and raises Back.
                messageRequest.raise(DialogRequest(BCUiDialogModel(
                    R.drawable.bcui_ic_warning, R.color.privatra_light_red,
                    title = context.getString(R.string.bcui_blueBuy_noMachine_title),
                    message = context.getString(R.string.bcui_blueBuy_noMachine_message),
                    actions = listOf(BCUiDialogModel.ActionModel(context.getString(R.string.bcui_button_ok),
                        BCUiDialogModel.ActionModel.Type.PRIMARY))
                ).also { it.onDismiss = { navigationRequest.raise(NavigationRequest.Back) } }))
            }
        })
    }

    /**
     * Disposing stops a search still running from delivering to a cleared model.
     */
    override fun onCleared() = disposables.dispose()
}
