// Stands in for Play services' LocationSettingsResponse and the result it wraps.
package y7

import com.google.android.gms.location.LocationSettingsStates

class LocationSettingsResponse(@JvmField val result: LocationSettingsResult)

class LocationSettingsResult(@JvmField val locationSettingsStates: LocationSettingsStates?)
