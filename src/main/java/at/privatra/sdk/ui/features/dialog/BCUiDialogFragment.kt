package at.privatra.sdk.ui.features.dialog

import android.content.DialogInterface
import androidx.fragment.app.DialogFragment
import at.privatra.sdk.ui.business.models.BCUiDialogModel

abstract class BCUiDialogFragment : DialogFragment() {
    /** Runs when the dialog closes (set by whoever shows it; lost when the fragment is recreated). */
    var onDismissed: (() -> Unit)? = null

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissed?.invoke()
        onDismissed = null
    }

    companion object {
        const val TAG = "BCUiDialog"

        fun createInstance(dialogModel: BCUiDialogModel): BCUiDialogFragment = BCUiDialogFragmentImpl.createInstance(dialogModel)
    }
}
