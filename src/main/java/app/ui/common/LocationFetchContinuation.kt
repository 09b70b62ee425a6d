package app.ui.common

import android.location.Location

import at.privatra.sdk.ui.features.provider.BCUiLocationProviderImpl
import at.privatra.sdk.ui.presentation.viewservices.location.LocationService

suspend fun LocationFetchContinuation(
    provider: BCUiLocationProviderImpl,
    onLocation: (Location) -> Unit,
    onDefault: (Location) -> Unit
) {
    val service: LocationService = provider.locationService
    val loc = service.getLocation()

    // Same flow as LastLocationSuspend. A null location falls back to setDefaultLocation, which
    // gets both callbacks.
    if (loc != null) {
        onLocation(loc)
    } else {
        provider.setDefaultLocation(onLocation, onDefault)
    }
}
