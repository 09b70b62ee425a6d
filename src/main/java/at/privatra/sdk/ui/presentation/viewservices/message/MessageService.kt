/*
 * Turns dialog requests from a view model into shown dialogs. subscribeMessageRequests receives
 * each request on the main thread and shows a BCUiDialogFragment under its TAG in the activity's
 * fragment manager. Every subscription goes into one CompositeDisposable, so dispose ends them
 * all, and any subscription added after disposal is disposed at once.
 */
package at.privatra.sdk.ui.presentation.viewservices.message

import androidx.fragment.app.FragmentActivity
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.notification.NotificationRepository
import at.privatra.sdk.ui.features.dialog.BCUiDialogFragment
import at.privatra.sdk.ui.features.scan.BCUiEventOnDismissDialog
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.utils.rx.subscribeMain
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * DialogRequest is the only subclass, so the when below has a single branch.
 */
sealed class MessageRequest

class DialogRequest(val dialogModel: BCUiDialogModel) : MessageRequest()

/** Shows each dialog request as the SDK's dialog; when it closes, runs the model's dismiss action and posts the event. */
class MessageService(
    private val activity: FragmentActivity,
    private val notificationRepository: NotificationRepository
) : Disposable {
    private val disposables = CompositeDisposable()

    fun subscribeMessageRequests(request: ViewRequest<MessageRequest>) {
        disposables.add(request.requests.subscribeMain { message ->
            when (message) {
                is DialogRequest -> BCUiDialogFragment.createInstance(message.dialogModel).apply {
                    // The model's own onDismiss runs first, then the dismiss event goes to the
                    // notification repository.
                    onDismissed = {
                        message.dialogModel.onDismiss?.invoke()
                        notificationRepository.post(BCUiEventOnDismissDialog)
                    }
                }.show(activity.supportFragmentManager, BCUiDialogFragment.TAG)
            }
        })
    }

    override fun dispose() = disposables.dispose()
    override fun isDisposed() = disposables.isDisposed
}
