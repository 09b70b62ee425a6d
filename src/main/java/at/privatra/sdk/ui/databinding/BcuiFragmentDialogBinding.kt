/*
 * Binds the dialog layout's icon, title, message and button container, each looked up once when
 * the binding is built, so a missing id throws there through child's non-null assertion. bind
 * wraps a view that already holds the layout; inflate creates it and, with attach set, adds it to
 * the non-null parent.
 */
package at.privatra.sdk.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import at.privatra.sdk.ui.R

class BcuiFragmentDialogBinding private constructor(private val rootView: View) : ViewBinding {
    val icon: ImageView = rootView.child(R.id.icon)
    val title: TextView = rootView.child(R.id.title)
    val message: TextView = rootView.child(R.id.message)
    val buttonContainer: ViewGroup = rootView.child(R.id.button_container)

    override fun getRoot() = rootView

    companion object {
        fun bind(view: View) = BcuiFragmentDialogBinding(view)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BcuiFragmentDialogBinding(inflater.inflateBinding(R.layout.bcui_fragment_dialog, parent, attach))
    }
}
