// Stands in for zxing-android-embedded's RotationCallback (repackaged): told the new display rotation.
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner

interface Lib__RotationCallback {
    fun onRotationChanged(rotation: Int)
}
