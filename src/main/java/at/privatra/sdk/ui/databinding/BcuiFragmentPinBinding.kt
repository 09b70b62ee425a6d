/*
 * Binds the PIN layout's environment hint, container and settings views, each found once at
 * construction. The one-argument inflate passes no parent and no attach, so it returns a detached
 * view that the caller adds itself.
 */
package at.privatra.sdk.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import at.privatra.sdk.ui.R

class BcuiFragmentPinBinding private constructor(private val rootView: View) : ViewBinding {
    val environmentHint: View = rootView.child(R.id.environment_hint)
    val container: ViewGroup = rootView.child(R.id.container)
    val settings: View = rootView.child(R.id.settings)

    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BcuiFragmentPinBinding(inflater.inflateBinding(R.layout.bcui_fragment_pin, parent, attach))
    }
}
