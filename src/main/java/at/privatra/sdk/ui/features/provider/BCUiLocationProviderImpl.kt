/*
 * Wraps the location callbacks so that every location delivered through getLastLocation or
 * fetchLocation is remembered. setDefaultLocation then prefers that remembered location over the
 * fixed default.
 */
package at.privatra.sdk.ui.features.provider

import android.location.Location
import app.ui.common.LastLocationSuspend
import app.ui.common.LocationFetchContinuation
import at.privatra.sdk.ui.presentation.viewservices.location.LocationService

/** Hands out the device location; without one, the last location it handed out, else a default place. */
class BCUiLocationProviderImpl internal constructor(internal val locationService: LocationService) {
    private var lastLocation: Location? = null

    suspend fun getLastLocation(onLocation: (Location) -> Unit, onDefault: (Location) -> Unit) =
        LastLocationSuspend(this, remembering(onLocation), onDefault)

    suspend fun fetchLocation(onLocation: (Location) -> Unit, onDefault: (Location) -> Unit) =
        LocationFetchContinuation(this, remembering(onLocation), onDefault)

    fun setDefaultLocation(onLocation: (Location) -> Unit, onDefault: (Location) -> Unit) {
        // let returns Unit, never null, so onDefault runs only when nothing has been remembered.
        // The default Location carries the provider name "default".
        lastLocation?.let(onLocation) ?: onDefault(Location("default").apply {
            latitude = DEFAULT_LATITUDE
            longitude = DEFAULT_LONGITUDE
        })
    }

    /**
     * Stores the location before forwarding it, so onLocation already sees lastLocation set.
     */
    private fun remembering(onLocation: (Location) -> Unit): (Location) -> Unit = { lastLocation = it; onLocation(it) }

    private companion object {
        // Vienna
        const val DEFAULT_LATITUDE = 48.2082
        const val DEFAULT_LONGITUDE = 16.3738
    }
}
