package at.privatra.sdk.ui.presentation.extensions

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import at.privatra.sdk.ui.R
import at.privatra.sdk.ui.business.models.BCUiDialogModel
import at.privatra.sdk.ui.business.models.BCUiNetworkError
import java.text.NumberFormat
import java.util.Currency

fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

/** The app's text for [id]; this app has no custom texts, so it is the string resource. */
fun Context.getCustomString(@StringRes id: Int, vararg args: Any): String = getString(id, *args)

/** A cents amount in the currency's format, e.g. 12,50 €. */
fun formatAmount(currency: String, amount: Long): String =
    NumberFormat.getCurrencyInstance().apply { this.currency = Currency.getInstance(currency) }.format(amount / 100.0)

fun View.setBackgroundColorRes(@ColorRes res: Int) = setBackgroundColor(ContextCompat.getColor(context, res))

fun View.setBackgroundTintRes(@ColorRes res: Int) {
    backgroundTintList = ContextCompat.getColorStateList(context, res)
}

fun View.setBooleanVisibility(visible: Boolean) {
    visibility = if (visible) View.VISIBLE else View.GONE
}

fun Window.resetBrightness() {
    attributes = attributes.apply { screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE }
}

fun Window.setBrightnessToMax() {
    attributes = attributes.apply { screenBrightness = 1f }
}

/** Calls [onWidth] with the view's width now (once laid out) and after each layout that changes it. */
fun View.width(onWidth: (Int) -> Unit) {
    if (width > 0) onWidth(width)
    addOnLayoutChangeListener { _, left, _, right, _, oldLeft, _, oldRight, _ ->
        if (right - left != oldRight - oldLeft) onWidth(right - left)
    }
}

private class GridSpacing(val spanCount: Int, val spacing: Int, val includeEdge: Boolean) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}

/** Even gaps between the cells of a grid, replacing any earlier grid spacing. */
fun RecyclerView.setItemDecoration(spanCount: Int, spacingPx: Int, includeEdge: Boolean) {
    (0 until itemDecorationCount).map { getItemDecorationAt(it) }.filterIsInstance<GridSpacing>().forEach { removeItemDecoration(it) }
    addItemDecoration(GridSpacing(spanCount, spacingPx, includeEdge))
}

/** A thin divider between neighbouring items that both have [viewType]. */
fun RecyclerView.setDividerWithViewType(viewType: Int) {
    val paint = Paint().apply { color = 0x1F000000 }
    addItemDecoration(object : RecyclerView.ItemDecoration() {
        override fun onDrawOver(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val adapter = parent.adapter ?: return
            for (i in 0 until parent.childCount - 1) {
                val child = parent.getChildAt(i)
                val position = parent.getChildAdapterPosition(child)
                if (position == RecyclerView.NO_POSITION || position + 1 >= adapter.itemCount) continue
                if (adapter.getItemViewType(position) == viewType && adapter.getItemViewType(position + 1) == viewType) {
                    canvas.drawRect(child.left.toFloat(), child.bottom - 1f, child.right.toFloat(), child.bottom.toFloat(), paint)
                }
            }
        }
    })
}

/** The network-error dialog; [onDismiss] runs whenever it closes. */
fun BCUiNetworkError.toDialogModel(context: Context, onDismiss: () -> Unit) = BCUiDialogModel(
    R.drawable.bcui_ic_warning,
    R.color.privatra_light_red,
    title = context.getString(R.string.bcui_network_error_title),
    message = context.getString(R.string.bcui_network_error_message),
    actions = listOf(BCUiDialogModel.ActionModel(context.getString(R.string.bcui_button_ok), BCUiDialogModel.ActionModel.Type.PRIMARY))
).also { it.onDismiss = onDismiss }
