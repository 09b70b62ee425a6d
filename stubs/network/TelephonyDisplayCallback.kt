// Stands in for ExoPlayer NetworkTypeObserver's DisplayInfoCallback.
package network

import android.telephony.TelephonyCallback
import android.telephony.TelephonyDisplayInfo

/** Tells 5G non-standalone (code 10) from plain 4G (code 5) by the display's override network type. */
class TelephonyDisplayCallback(private val tracker: NetworkTypeTracker) : TelephonyCallback(), TelephonyCallback.DisplayInfoListener {
    override fun onDisplayInfoChanged(info: TelephonyDisplayInfo) {
        val nsa = when (info.overrideNetworkType) {
            TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_NSA_MMWAVE, TelephonyDisplayInfo.OVERRIDE_NETWORK_TYPE_NR_ADVANCED -> true
            else -> false
        }
        NetworkTypeTracker.update(tracker, if (nsa) 10 else 5)
    }
}
