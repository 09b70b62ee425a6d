/*
 * Reads location state through the system LocationManager, and only last known fixes, never
 * requesting new updates.
 */
package at.privatra.sdk.ui.presentation.viewservices.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat

class LocationService(private val context: Context) {
    /**
     * A getter, so each access fetches the service again; !! throws if the system returns none.
     */
    private val manager get() = context.getSystemService(LocationManager::class.java)!!

    fun isLocationServiceEnabled() = LocationManagerCompat.isLocationEnabled(manager)

    /** The newest last known location of the enabled providers; null without the location permission. */
    @SuppressLint("MissingPermission")
    suspend fun getLocation(): Location? =
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) null
        else manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
}
