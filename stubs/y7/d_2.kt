// Stands in for Play services' LocationSettingsResponse (minified y7.d_2) and the result it wraps.
package y7

import com.google.android.gms.location.LocationSettingsStates

class d_2(@JvmField val a: LocationSettingsResult)

class LocationSettingsResult(@JvmField val b: LocationSettingsStates?)
