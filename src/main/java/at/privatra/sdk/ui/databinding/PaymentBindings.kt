package at.privatra.sdk.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import androidx.viewbinding.ViewBinding
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.ConfirmButton
import at.privatra.sdk.ui.features.card.paymentoverlay.payment.OverlayButton
import com.google.android.material.tabs.TabLayout

// View bindings of the payment screen, the card screens and the payment overlay page.

private fun inflateLayout(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attach: Boolean): View {
    val view = inflater.inflate(layout, parent, false)
    if (attach) parent?.addView(view)
    return view
}

class BcuiFragmentPaymentBinding private constructor(private val rootView: View) : ViewBinding {
    val cardHeaderContainer: View = rootView.findViewById(R.id.cardHeaderContainer)
    val swipeUpHint: View = rootView.findViewById(R.id.swipeUpHint)
    val headerPreview: View = rootView.findViewById(R.id.headerPreview)
    val customHeaderViewPager: ViewPager2 = rootView.findViewById(R.id.customHeaderViewPager)
    val paymentRootContainer: View = rootView.findViewById(R.id.paymentRootContainer)
    val cardContainer: ViewGroup = rootView.findViewById(R.id.cardContainer)
    val footerContainer: ViewGroup = rootView.findViewById(R.id.footerContainer)
    val customFooterWebView: WebView = rootView.findViewById(R.id.customFooterWebView)
    override fun getRoot() = rootView

    companion object {
        fun bind(view: View) = BcuiFragmentPaymentBinding(view)
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflateLayout(inflater, R.layout.bcui_fragment_payment, parent, attach))
    }
}

class BcuiViewCardHeaderBinding private constructor(private val rootView: View) : ViewBinding {
    val headerBackButton: View = rootView.findViewById(R.id.headerBackButton)
    override fun getRoot() = rootView

    companion object {
        fun bind(view: View) = BcuiViewCardHeaderBinding(view)
    }
}

class BcuiFragmentCardBinding private constructor(private val rootView: View) : ViewBinding {
    val header = BcuiViewCardHeaderBinding.bind(rootView.findViewById(R.id.header))
    override fun getRoot() = rootView

    companion object {
        fun bind(view: View) = BcuiFragmentCardBinding(view)
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflateLayout(inflater, R.layout.bcui_fragment_card, parent, attach))
    }
}

class BcuiFragmentCardContainerBinding private constructor(private val rootView: View) : ViewBinding {
    val viewPager: ViewPager2 = rootView.findViewById(R.id.viewPager)
    val tabLayout: TabLayout = rootView.findViewById(R.id.tabLayout)
    val backButton: View = rootView.findViewById(R.id.backButton)
    val forwardButton: View = rootView.findViewById(R.id.forwardButton)
    val cancelButton: View = rootView.findViewById(R.id.cancelButton)
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BcuiFragmentCardContainerBinding(inflateLayout(inflater, R.layout.bcui_fragment_card_container, parent, attach))
    }
}

class BcuiFragmentCardCellBinding private constructor(private val rootView: View) : ViewBinding {
    val fragmentContainerBarcode: View = rootView.findViewById(R.id.fragmentContainerBarcode)
    val fragmentContainerCardInfo: View = rootView.findViewById(R.id.fragmentContainerCardInfo)
    val fragmentContainerCardOverlay: View = rootView.findViewById(R.id.fragmentContainerCardOverlay)
    val fragmentContainerPaymentOverlay: View = rootView.findViewById(R.id.fragmentContainerPaymentOverlay)
    val fragmentContainerWaiting: View = rootView.findViewById(R.id.fragmentContainerWaiting)
    override fun getRoot() = rootView

    companion object {
        fun bind(view: View) = BcuiFragmentCardCellBinding(view)
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflateLayout(inflater, R.layout.bcui_fragment_card_cell, parent, attach))
    }
}

internal class BcuiViewPaymentOverlayPaymentBinding private constructor(private val rootView: View) : ViewBinding {
    val amount: TextView = rootView.findViewById(R.id.amount)
    val headerMessage: TextView = rootView.findViewById(R.id.headerMessage)
    val messageText: TextView = rootView.findViewById(R.id.messageText)
    val icon: ImageView = rootView.findViewById(R.id.icon)
    val confirmButton: ConfirmButton = rootView.findViewById(R.id.confirmButton)
    val reloadButton: OverlayButton = rootView.findViewById(R.id.reloadButton)
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BcuiViewPaymentOverlayPaymentBinding(inflateLayout(inflater, R.layout.bcui_view_payment_overlay_payment, parent, attach))
    }
}
