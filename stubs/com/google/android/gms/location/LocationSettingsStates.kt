// Stands in for Play services' LocationSettingsStates: which location sources are usable.
package com.google.android.gms.location

class LocationSettingsStates(@JvmField val a: Boolean, @JvmField val b: Boolean)
