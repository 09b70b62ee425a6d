/*
 * Shows settings rows in a RecyclerView, using a Switch for rows with isChecked and a plain
 * TextView otherwise, and forwards clicks to onAction.
 */
package at.privatra.sdk.ui.features.settings

import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.ui.presentation.extensions.dpToPx
import java.util.LinkedList

internal class SettingsAdapter(
    private val items: LinkedList<BCSettingsItemHolder>,
    private val onAction: (BCSettingsItemHolder) -> Unit,
) : RecyclerView.Adapter<SettingsAdapter.Holder>() {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = items[position].viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        // Switch is a TextView, so one Holder type fits both kinds of row.
        val view = if (viewType == BCSettingsItemHolder.TYPE_SWITCH) Switch(parent.context) else TextView(parent.context)
        // 16 dp of padding on every side, converted to pixels for the screen's density.
        val padding = parent.context.dpToPx(16)
        view.setPadding(padding, padding, padding, padding)
        view.textSize = 16f
        view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(view)
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        holder.view.text = item.title
        (holder.view as? CompoundButton)?.isChecked = item.isChecked?.invoke() == true
        // A Switch flips its own check before this listener runs. After the action, rebinding sets
        // it from isChecked() instead, so a row whose action changes nothing flips back.
        holder.view.setOnClickListener {
            onAction(item)
            // an on/off row shows the state its action left
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }
}
