/*
 * Builds a MaterialButton from a ButtonModel. The primary flag picks the default button style
 * attribute or the borderless one, the title becomes the text, and a click calls the model's
 * onClick.
 */
package at.privatra.sdk.ui.presentation.views.button

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.button.MaterialButton

/** A dialog button: a filled one for the primary action, a text button otherwise. */
class ButtonModel(val title: String, val primary: Boolean, val onClick: () -> Unit)

object Button {
    fun createInstance(context: Context, model: ButtonModel): View =
        MaterialButton(context, null, if (model.primary) com.google.android.material.R.attr.materialButtonStyle
        else com.google.android.material.R.attr.borderlessButtonStyle).apply {
            text = model.title
            // LinearLayout params, so the full-width layout applies only when the button is added
            // to a LinearLayout.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            setOnClickListener { model.onClick() }
        }
}
