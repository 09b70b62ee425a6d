/*
 * Turns a BCUiDialogModel into the fields a dialog view shows, and reports closing through
 * navigationRequest. setDialogModel fills the icon, title, message and buttons. Each button's
 * click runs the model's action first and then raises CloseDialog, so the action has run before
 * the dialog is asked to close.
 */
package at.privatra.sdk.ui.features.dialog

import android.app.Application
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.presentation.viewservices.ViewRequest
import at.privatra.sdk.ui.presentation.viewservices.ViewRequestImpl
import at.privatra.sdk.ui.presentation.viewservices.navigation.NavigationRequest
import at.privatra.sdk.ui.presentation.views.button.ButtonModel

internal class BCUiDialogViewModel(private val application: Application) : ViewModel() {
    private val navigationRequestSource = ViewRequestImpl<NavigationRequest>()
    val navigationRequest: ViewRequest<NavigationRequest> = navigationRequestSource

    var icon: Drawable? = null
    var limitIconSize = false
    var title: CharSequence? = null
    var message: CharSequence? = null
    var buttons: List<ButtonModel> = emptyList()

    /** Takes the model's content; each button runs its action, then closes the dialog. */
    fun setDialogModel(model: BCUiDialogModel) {
        // mutate() gives this drawable its own state, so tinting it leaves other drawables loaded
        // from the same resource untouched. If the resource yields no drawable, icon becomes null.
        icon = ContextCompat.getDrawable(application, model.icon)?.mutate()?.apply {
            setTint(ContextCompat.getColor(application, model.iconTint))
        }
        limitIconSize = model.limitIconSize
        title = model.title
        message = model.message
        buttons = model.actions.map { action ->
            ButtonModel(action.title, action.type == BCUiDialogModel.ActionModel.Type.PRIMARY) {
                action.action?.invoke()
                navigationRequestSource.raise(NavigationRequest.CloseDialog)
            }
        }
    }
}
