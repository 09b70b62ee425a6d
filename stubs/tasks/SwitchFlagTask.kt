// Stands in for the barcode library's merged battery-state lambda.
package tasks

import app.receivers.DispatchingReceiver
import at.privatra.sdk.ui.libraries.com.google.zxing.client.android.Lib__InactivityTimer

/** Kind 3: [owner] is the receiver of an inactivity timer, which is told whether it runs on battery. */
class SwitchFlagTask(private val kind: Int, private val owner: Any, private val flag: Boolean) : Runnable {
    override fun run() {
        if (kind == 3) ((owner as DispatchingReceiver).owner as Lib__InactivityTimer).onBattery(flag)
    }
}
