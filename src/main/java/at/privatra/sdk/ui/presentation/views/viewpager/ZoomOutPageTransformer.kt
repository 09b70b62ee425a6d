/*
 * Pager transform that scales, shifts and fades each page by its offset from the current one,
 * where 0 is centred and ±1 is one page away.
 */
package at.privatra.sdk.ui.presentation.views.viewpager

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/** Shrinks and fades the pages beside the current one. */
class ZoomOutPageTransformer : ViewPager2.PageTransformer {

    override fun transformPage(page: View, position: Float) = with(page) {
        // Pages more than one page away are made fully transparent and left untransformed.
        if (abs(position) > 1) {
            alpha = 0f
            return
        }
        // For example, position 0.1 gives scale 0.9 and alpha 0.5 + 0.05/0.15 × 0.5 ≈ 0.67; from
        // |position| 0.15 on, scale stays 0.85 and alpha stays 0.5.
        val scale = max(MIN_SCALE, 1 - abs(position))
        val vMargin = height * (1 - scale) / 2
        val hMargin = width * (1 - scale) / 2
        translationX = if (position < 0) hMargin - vMargin / 2 else vMargin / 2 - hMargin
        scaleX = scale
        scaleY = scale
        alpha = MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
    }

    private companion object {
        const val MIN_SCALE = 0.85f
        const val MIN_ALPHA = 0.5f
    }
}
