// Stands in for Glide's DefaultConnectivityMonitor.
package connectivity

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.receivers.DispatchingReceiver
import listeners.RequestRestarter

/** Watches connectivity broadcasts once registered and tells [listener] when it comes back. */
class ConnectivityWatcher(private val context: Context, @JvmField val listener: RequestRestarter) {
    @JvmField var connected = false

    fun register() {
        connected = checkConnected(context)
        context.registerReceiver(DispatchingReceiver(this, 5), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    companion object {
        /** A refused read counts as connected, so requests are not held back. */
        @JvmStatic
        fun checkConnected(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return try {
                manager.activeNetworkInfo?.isConnected == true
            } catch (e: RuntimeException) {
                true
            }
        }
    }
}
