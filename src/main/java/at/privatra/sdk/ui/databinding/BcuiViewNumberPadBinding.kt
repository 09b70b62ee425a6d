/*
 * Binds the number pad layout: ten digit buttons, a clear button, a biometrics button and the
 * bubbles row. Each is cast to MaterialButton or LinearLayout when the binding is built, so a view
 * of another class at one of these ids fails construction.
 */
package at.privatra.sdk.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.viewbinding.ViewBinding
import at.privatra.sdk.ui.R
import com.google.android.material.button.MaterialButton

class BcuiViewNumberPadBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Field buttonN holds the view with id button_N, for each digit from 0 to 9.
     */
    val button0: MaterialButton = rootView.child(R.id.button_0)
    val button1: MaterialButton = rootView.child(R.id.button_1)
    val button2: MaterialButton = rootView.child(R.id.button_2)
    val button3: MaterialButton = rootView.child(R.id.button_3)
    val button4: MaterialButton = rootView.child(R.id.button_4)
    val button5: MaterialButton = rootView.child(R.id.button_5)
    val button6: MaterialButton = rootView.child(R.id.button_6)
    val button7: MaterialButton = rootView.child(R.id.button_7)
    val button8: MaterialButton = rootView.child(R.id.button_8)
    val button9: MaterialButton = rootView.child(R.id.button_9)
    val buttonClear: MaterialButton = rootView.child(R.id.button_clear)
    val buttonBiometrics: MaterialButton = rootView.child(R.id.button_biometrics)
    val layoutBubbles: LinearLayout = rootView.child(R.id.layout_bubbles)

    override fun getRoot() = rootView

    companion object {
        /**
         * The only entry point; with attach set the pad is added to parent at once.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BcuiViewNumberPadBinding(inflater.inflateBinding(R.layout.bcui_view_number_pad, parent, attach))
    }
}
