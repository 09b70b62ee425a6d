/*
 * Shows a fixed product list as cells whose width the caller sets, formatting each price from an
 * integer count of hundredths.
 */
package at.privatra.sdk.ui.features.bluebuy.product

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.ui.business.bluebuy.Product
import at.privatra.sdk.ui.databinding.BcuiItemProductBinding

/** The product cells, each [width] pixels wide (a column of the grid); a new width re-binds them. */
class ProductAdapter(private val products: List<Product>, columnWidth: Int) :
    RecyclerView.Adapter<ProductAdapter.Holder>() {
    var width = columnWidth
        set(value) {
            field = value
            // notifyDataSetChanged rebinds every visible cell, which is how the new width reaches
            // them.
            notifyDataSetChanged()
        }

    class Holder(val binding: BcuiItemProductBinding) : RecyclerView.ViewHolder(binding.root)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(BcuiItemProductBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val product = products[position]
        holder.binding.name.text = product.name
        /**
         * The price splits into a whole part and a two-digit remainder: 1205 gives 12.05, and 250
         * gives 2.50.
         */
        holder.binding.price.text = String.format("%d.%02d", product.price / 100, product.price % 100)
        /**
         * Inflating with the parent gave the root layout params, so only the width changes, and
         * reassigning them requests a new layout.
         */
        holder.binding.root.layoutParams = holder.binding.root.layoutParams.apply { width = this@ProductAdapter.width }
    }

    override fun getItemCount() = products.size
}
