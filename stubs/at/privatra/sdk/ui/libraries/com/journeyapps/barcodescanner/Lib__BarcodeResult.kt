// Stands in for zxing-android-embedded's BarcodeResult (repackaged): a decoded zxing Result.
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner

import com.google.zxing.Result

class Lib__BarcodeResult(val result: Result) {
    val text: String get() = result.text
}
