/*
 * Binds the settings layout's two lists, wallet items and card items, found once when the binding
 * is built. With no parent the inflated root gets no layout params, so the one-argument inflate
 * suits callers that place the view themselves.
 */
package at.privatra.sdk.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import at.privatra.sdk.ui.R

class BcuiFragmentSettingsBinding private constructor(private val rootView: View) : ViewBinding {
    val walletItems: RecyclerView = rootView.child(R.id.wallet_items)
    val cardItems: RecyclerView = rootView.child(R.id.card_items)

    override fun getRoot(): View = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)

        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) =
            BcuiFragmentSettingsBinding(inflater.inflateBinding(R.layout.bcui_fragment_settings, parent, attachToParent))
    }
}
