// Stands in for ExoPlayer's NetworkTypeObserver.
package network

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import app.receivers.DispatchingReceiver

/** Keeps the network type code of the active connection, updated on each connectivity broadcast. */
class NetworkTypeTracker(context: Context) {
    @Volatile var networkType = 0
        private set

    init {
        context.registerReceiver(DispatchingReceiver(this, 4), IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    companion object {
        @JvmStatic
        fun update(tracker: NetworkTypeTracker, type: Int) {
            tracker.networkType = type
        }
    }
}
