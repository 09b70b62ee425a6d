// Stands in for Glide's RequestManagerConnectivityListener.
package listeners

import com.bumptech.glide.RequestManager
import com.google.android.gms.internal.measurement.RequestTracker

/**
 * Only holds the request manager and tracker, unlike Glide's listener, which also restarts
 * requests when connectivity returns.
 */
class RequestRestarter(@JvmField val lockOwner: RequestManager, @JvmField val tracker: RequestTracker)
