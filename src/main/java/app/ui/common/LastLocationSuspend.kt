/*
 * Asks the provider's location service for a location and gives it to onLocation; when none comes
 * back, both callbacks go to setDefaultLocation instead.
 */
package app.ui.common

import android.location.Location

import at.privatra.sdk.ui.features.provider.BCUiLocationProviderImpl

suspend fun LastLocationSuspend(
    provider: BCUiLocationProviderImpl,
    onLocation: (Location) -> Unit,
    onDefault: (Location) -> Unit,
){
    val loc = provider.locationService.getLocation()

    if (loc != null) {
        onLocation(loc)
    } else {
        provider.setDefaultLocation(onLocation, onDefault)
    }
}
