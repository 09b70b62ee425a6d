package at.privatra.sdk.ui.features.bluebuy

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.bluebuy.BlueBuyRepository
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.message.DialogRequest
import at.privatra.sdk.ui.presentation.viewservices.message.MessageRequest
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.viewservices.permission.PermissionRequest
import com.jakewharton.rxrelay2.BehaviorRelay
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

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
    private val progress = BehaviorRelay.createDefault(false)
    val showProgress: Observable<Boolean> = progress.hide()

    fun initialize(machineName: String?) {
        progress.accept(true)
        viewModelScope.launch {
            val machine = withContext(Dispatchers.IO) { blueBuyRepository.findMachine(machineName) }
            progress.accept(false)
            if (machine != null) {
                notificationRepository.post(BCUiBluebuyViewEventOnMachineFound(machine))
            } else {
                messageRequest.raise(DialogRequest(BCUiDialogModel(
                    R.drawable.bcui_ic_warning, R.color.privatra_light_red,
                    title = context.getString(R.string.bcui_blueBuy_noMachine_title),
                    message = context.getString(R.string.bcui_blueBuy_noMachine_message),
                    actions = listOf(BCUiDialogModel.ActionModel(context.getString(R.string.bcui_button_ok),
                        BCUiDialogModel.ActionModel.Type.PRIMARY))
                ).also { it.onDismiss = { navigationRequest.raise(NavigationRequest.Back) } }))
            }
        }
    }
}
