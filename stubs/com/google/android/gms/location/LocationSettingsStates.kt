// Stands in for Play services' LocationSettingsStates: which location sources are usable.
package com.google.android.gms.location

class LocationSettingsStates(@JvmField val isGpsUsable: Boolean, @JvmField val isNetworkLocationUsable: Boolean)
