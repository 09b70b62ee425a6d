/*
 * Binds the payment screen, the card screen with its header, the carousel container, one card cell
 * and the overlay page. Each class keeps its root and looks up its children once in the
 * constructor through child, so a missing id throws as soon as the binding is built. Classes with
 * bind wrap a view that already holds the layout; inflate creates the layout and passes it on the
 * same way, adding it to parent when attach is set. The card binding holds a nested header
 * binding.
 */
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

class BcuiFragmentPaymentBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Lookups run in declaration order while the object is built; the view pager and web view are
     * cast to their classes here, so a layout with other view types fails at this point.
     */
    val cardHeaderContainer: View = rootView.child(R.id.cardHeaderContainer)
    val swipeUpHint: View = rootView.child(R.id.swipeUpHint)
    val headerPreview: View = rootView.child(R.id.headerPreview)
    val customHeaderViewPager: ViewPager2 = rootView.child(R.id.customHeaderViewPager)
    val paymentRootContainer: View = rootView.child(R.id.paymentRootContainer)
    val cardContainer: ViewGroup = rootView.child(R.id.cardContainer)
    val footerContainer: ViewGroup = rootView.child(R.id.footerContainer)
    val customFooterWebView: WebView = rootView.child(R.id.customFooterWebView)
    override fun getRoot() = rootView

    companion object {
        /**
         * Wraps an existing payment layout without inflating; the view must already contain all
         * eight ids.
         */
        fun bind(view: View) = BcuiFragmentPaymentBinding(view)
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflater.inflateBinding(R.layout.bcui_fragment_payment, parent, attach))
    }
}

/**
 * Header binding with only bind: it is built from a view found inside another layout, not inflated
 * on its own.
 */
class BcuiViewCardHeaderBinding private constructor(private val rootView: View) : ViewBinding {
    val headerBackButton: View = rootView.child(R.id.headerBackButton)
    override fun getRoot() = rootView

    companion object {
        fun bind(view: View) = BcuiViewCardHeaderBinding(view)
    }
}

class BcuiFragmentCardBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Finds the child with id header and binds it as a card header, so headerBackButton is
     * searched only inside that child.
     */
    val header = BcuiViewCardHeaderBinding.bind(rootView.child(R.id.header))
    override fun getRoot() = rootView

    companion object {
        fun bind(view: View) = BcuiFragmentCardBinding(view)
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflater.inflateBinding(R.layout.bcui_fragment_card, parent, attach))
    }
}

/**
 * Carousel container binding: pager, tab strip and the back, forward and cancel controls, created
 * only through inflate.
 */
class BcuiFragmentCardContainerBinding private constructor(private val rootView: View) : ViewBinding {
    val viewPager: ViewPager2 = rootView.child(R.id.viewPager)
    val tabLayout: TabLayout = rootView.child(R.id.tabLayout)
    val backButton: View = rootView.child(R.id.backButton)
    val forwardButton: View = rootView.child(R.id.forwardButton)
    val cancelButton: View = rootView.child(R.id.cancelButton)
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BcuiFragmentCardContainerBinding(inflater.inflateBinding(R.layout.bcui_fragment_card_container, parent, attach))
    }
}

/**
 * One card cell: five container views, for barcode, card info, card overlay, payment overlay and
 * waiting, each looked up once.
 */
class BcuiFragmentCardCellBinding private constructor(private val rootView: View) : ViewBinding {
    val fragmentContainerBarcode: View = rootView.child(R.id.fragmentContainerBarcode)
    val fragmentContainerCardInfo: View = rootView.child(R.id.fragmentContainerCardInfo)
    val fragmentContainerCardOverlay: View = rootView.child(R.id.fragmentContainerCardOverlay)
    val fragmentContainerPaymentOverlay: View = rootView.child(R.id.fragmentContainerPaymentOverlay)
    val fragmentContainerWaiting: View = rootView.child(R.id.fragmentContainerWaiting)
    override fun getRoot() = rootView

    companion object {
        fun bind(view: View) = BcuiFragmentCardCellBinding(view)
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            bind(inflater.inflateBinding(R.layout.bcui_fragment_card_cell, parent, attach))
    }
}

/**
 * Payment overlay page binding, internal to the module; confirmButton and reloadButton must be
 * ConfirmButton and OverlayButton in the layout, or the cast fails when the binding is built.
 */
internal class BcuiViewPaymentOverlayPaymentBinding private constructor(private val rootView: View) : ViewBinding {
    val amount: TextView = rootView.child(R.id.amount)
    val headerMessage: TextView = rootView.child(R.id.headerMessage)
    val messageText: TextView = rootView.child(R.id.messageText)
    val icon: ImageView = rootView.child(R.id.icon)
    val confirmButton: ConfirmButton = rootView.child(R.id.confirmButton)
    val reloadButton: OverlayButton = rootView.child(R.id.reloadButton)
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BcuiViewPaymentOverlayPaymentBinding(inflater.inflateBinding(R.layout.bcui_view_payment_overlay_payment, parent, attach))
    }
}
