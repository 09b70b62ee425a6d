/*
 * Suspends while the provider's location service fetches a location, then calls onLocation with
 * it, or passes both callbacks to setDefaultLocation when the result is null.
 */
package app.ui.common

import android.location.Location

import at.privatra.sdk.ui.features.provider.BCUiLocationProviderImpl

suspend fun LocationFetchContinuation(
    provider: BCUiLocationProviderImpl,
    onLocation: (Location) -> Unit,
    onDefault: (Location) -> Unit
) {
    val loc = provider.locationService.getLocation()

    if (loc != null) {
        onLocation(loc)
    } else {
        provider.setDefaultLocation(onLocation, onDefault)
    }
}
