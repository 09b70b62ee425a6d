// Stands in for zxing's ResultPoint as the barcode library repackages it: a point of a found code in the frame.
package at.privatra.sdk.ui.libraries.com.google.zxing

class Lib__ResultPoint(val x: Float, val y: Float)
