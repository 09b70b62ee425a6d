// Stands in for zxing-android-embedded's DecoratedBarcodeView (repackaged): the barcode view with a viewfinder overlay
// and a status line, set up from a scan intent.
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

class Lib__DecoratedBarcodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {
    val barcodeView = Lib__BarcodeView(context)
    val viewFinder = View(context)
    private val statusView = TextView(context)

    init {
        addView(barcodeView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(viewFinder, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(statusView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    /** Reads the prompt ("PROMPT_MESSAGE") and the scan type ("SCAN_TYPE": 1 inverted, 2 mixed). */
    fun initializeFromIntent(intent: Intent) {
        intent.getStringExtra("PROMPT_MESSAGE")?.let { statusView.text = it }
        barcodeView.scanType = intent.getIntExtra("SCAN_TYPE", 0)
    }

    fun decodeSingle(callback: Lib__BarcodeCallback) = barcodeView.decodeSingle(callback)

    fun setTorchOn() = barcodeView.setTorch(true)

    fun setTorchOff() = barcodeView.setTorch(false)

    fun pause() = barcodeView.pause()

    fun resume() = barcodeView.resume()
}
