// Stands in for the token SDK core's network helper: connectivity and link quality from ConnectivityManager.
package at.privatra.sdk.core.network

import android.content.Context
import android.net.ConnectivityManager

object BCNetworkUtil {
    private fun manager(context: Context) = context.getSystemService(ConnectivityManager::class.java)!!

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isNetworkConnected(context: Context) = manager(context).activeNetworkInfo?.isConnected == true

    /** A link slower than 150 kbit/s counts as bad. */
    @JvmStatic
    fun isBadNetwork(context: Context): Boolean {
        val manager = manager(context)
        val capabilities = manager.getNetworkCapabilities(manager.activeNetwork) ?: return true
        return capabilities.linkDownstreamBandwidthKbps in 1 until 150
    }
}
