// Stands in for Glide's RequestManagerConnectivityListener.
package listeners

import com.bumptech.glide.l_2
import com.google.android.gms.internal.measurement.f4_2

class RequestRestarter(@JvmField val lockOwner: l_2, @JvmField val tracker: f4_2)
