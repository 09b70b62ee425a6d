/*
 * Binds the scan, BlueBuy loading, product chooser and product cell layouts. These use
 * requireViewById, which throws IllegalArgumentException when an id is absent. They inflate
 * through the file's private inflateView, which inflates against parent for layout params and adds
 * the view only when attach is set and parent is non-null, so attach with no parent returns a
 * detached view.
 */
package at.privatra.sdk.ui.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner.Lib__DecoratedBarcodeView
import com.google.android.material.button.MaterialButtonToggleGroup

// View bindings of the scan screen, BlueBuy and the product chooser.

private fun inflateView(inflater: LayoutInflater, layout: Int, parent: ViewGroup?, attach: Boolean): View =
    inflater.inflate(layout, parent, false).also { if (attach) parent?.addView(it) }

class BcuiFragmentScanBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * The scan preview and flash toggle group are cast to their classes at construction, so the
     * layout must declare these exact types.
     */
    val preview: Lib__DecoratedBarcodeView = rootView.requireViewById(R.id.preview)
    val flashButtonGroup: MaterialButtonToggleGroup = rootView.requireViewById(R.id.flash_button_group)
    val bluetoothButton: View = rootView.requireViewById(R.id.bluetooth_button)
    val cancelButton: View = rootView.requireViewById(R.id.cancel_button)
    override fun getRoot() = rootView

    companion object {
        /**
         * With no parent the inflater drops the root's layout_ attributes; the caller places the
         * view.
         */
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BcuiFragmentScanBinding(inflateView(inflater, R.layout.bcui_fragment_scan, parent, attach))
    }
}

class BcuiFragmentBluebuyBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * The BlueBuy layout binding exposes only the loading container.
     */
    val loadingContainer: ViewGroup = rootView.requireViewById(R.id.loadingContainer)
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BcuiFragmentBluebuyBinding(inflateView(inflater, R.layout.bcui_fragment_bluebuy, parent, attach))
    }
}

class BcuiFragmentChooseProductBinding private constructor(private val rootView: View) : ViewBinding {
    val title: TextView = rootView.requireViewById(R.id.title)
    /**
     * Product list for the chooser; its cells come from BcuiItemProductBinding.
     */
    val recyclerView: RecyclerView = rootView.requireViewById(R.id.recycler_view)
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = inflate(inflater, null, false)
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BcuiFragmentChooseProductBinding(inflateView(inflater, R.layout.bcui_fragment_choose_product, parent, attach))
    }
}

/**
 * One product cell; ProductAdapter fills name and price and sets the root's width, which relies on
 * inflate having a parent to give the root layout params.
 */
class BcuiItemProductBinding private constructor(private val rootView: View) : ViewBinding {
    val name: TextView = rootView.requireViewById(R.id.product_name)
    val price: TextView = rootView.requireViewById(R.id.product_price)
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attach: Boolean) =
            BcuiItemProductBinding(inflateView(inflater, R.layout.bcui_item_product, parent, attach))
    }
}
