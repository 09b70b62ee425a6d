// Stands in for zxing-android-embedded's BarcodeView (repackaged): decodes the camera's frames with zxing core
// (normal, inverted or both) and hands the first code found to the callback of decodeSingle on the state handler.
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner

import android.content.Context
import android.util.AttributeSet
import at.privatra.sdk.ui.libraries.com.google.zxing.Lib__ResultPoint
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

open class Lib__BarcodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Lib__CameraPreview(context, attrs) {
    /** 0 normal, 1 inverted, 2 mixed (both). */
    var scanType = 0
    private val reader = MultiFormatReader()
    private var callback: Lib__BarcodeCallback? = null
    private var decoding = false

    fun decodeSingle(callback: Lib__BarcodeCallback) {
        this.callback = callback
        decoding = true
        requestFrame()
    }

    override fun previewStarted() = requestFrame()

    private fun requestFrame() {
        if (decoding) cameraInstance?.requestPreview(::decode)
    }

    private fun decode(data: ByteArray, width: Int, height: Int) {
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        val sources = when (scanType) {
            1 -> listOf(source.invert())
            // Tries both sources on each frame, whereas zxing-android-embedded's mixed decoder
            // alternates between frames.
            2 -> listOf(source, source.invert())
            else -> listOf(source)
        }
        val result = sources.firstNotNullOfOrNull {
            try {
                reader.decodeWithState(BinaryBitmap(HybridBinarizer(it)))
            } catch (e: ReaderException) {
                null
            } finally {
                reader.reset()
            }
        } ?: return requestFrame()
        stateHandler.post {
            val callback = callback
            if (decoding && callback != null) {
                decoding = false
                // Reports only the found code's points, right before the result;
                // zxing-android-embedded reports possible points after every frame while decoding.
                callback.possibleResultPoints(result.resultPoints.orEmpty().map { Lib__ResultPoint(it.x, it.y) })
                callback.barcodeResult(Lib__BarcodeResult(result))
            }
        }
    }
}
