// Stands in for zxing-android-embedded's BarcodeCallback (repackaged): receives what the barcode view decodes.
package at.privatra.sdk.ui.libraries.com.journeyapps.barcodescanner;

import java.util.List;

import at.privatra.sdk.ui.libraries.com.google.zxing.Lib__ResultPoint;

public interface Lib__BarcodeCallback {
    void barcodeResult(Lib__BarcodeResult result);

    void possibleResultPoints(List<Lib__ResultPoint> resultPoints);
}
