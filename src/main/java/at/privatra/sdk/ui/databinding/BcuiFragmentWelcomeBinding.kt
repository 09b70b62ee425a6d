/*
 * Binds the welcome layout: root container, video, finish button and the text views for title, top
 * message, both instruction steps with their bubbles and the bottom instructions. All eleven views
 * are looked up once at construction, so every id must exist in the layout or building throws.
 * Only the three-argument inflate exists, and attaching needs a non-null parent.
 */
package at.privatra.sdk.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.viewbinding.ViewBinding
import at.privatra.sdk.ui.R
import com.google.android.material.button.MaterialButton

class BcuiFragmentWelcomeBinding private constructor(private val rootView: View) : ViewBinding {
    val welcomeRootContainer: View = rootView.child(R.id.welcome_root_container)
    val video: VideoView = rootView.child(R.id.video)
    val buttonFinish: MaterialButton = rootView.child(R.id.button_finish)
    val title: TextView = rootView.child(R.id.title)
    val messageTop: TextView = rootView.child(R.id.message_top)
    val instructionsTitle: TextView = rootView.child(R.id.instructions_title)
    val instructionsStep1: TextView = rootView.child(R.id.instructions_step_1)
    val instructionsStep2: TextView = rootView.child(R.id.instructions_step_2)
    val instructionsBottom: TextView = rootView.child(R.id.instructions_bottom)
    val instructionsStep1Bubble: TextView = rootView.child(R.id.instructions_step_1_bubble)
    val instructionsStep2Bubble: TextView = rootView.child(R.id.instructions_step_2_bubble)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * parent also supplies the root's layout params even when attach is false.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BcuiFragmentWelcomeBinding(inflater.inflateBinding(R.layout.bcui_fragment_welcome, parent, attachToParent))
    }
}
