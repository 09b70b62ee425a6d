// Stands in for geolocator's FusedLocationClient; the device's LocationManager plays the fused location provider.
package locationupdates

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import app.plugin.channel.MultiCallbackHandler
import com.google.android.gms.location.LocationSettingsStates
import f8.Task
import lastlocation.LastLocationHandler
import locationerrors.LocationError
import y7.LocationSettingsResponse
import y7.LocationSettingsResult

/** [options] are those of the call that made this client. */
class Handler(private val context: Context, @JvmField val options: LocationOptions) {
    class LocationOptions(val distanceFilter: Float, val timeInterval: Long)

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var callback: LastLocationHandler? = null

    /** Which sources are usable; when needsLocation and none is, the check fails. */
    fun checkLocationSettings(needsLocation: Boolean): Task {
        val gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        if (needsLocation && !gps && !network) return Task(null, IllegalStateException("Location settings are not satisfied"))
        return Task(LocationSettingsResponse(LocationSettingsResult(LocationSettingsStates(gps, network))))
    }

    /** The newest location the enabled providers know; fails without a location permission. */
    fun getLastLocation(): Task {
        val permitted = listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .any { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }
        if (!permitted) return Task(null, SecurityException("No location permission"))
        return Task(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })
    }

    /** After the settings check passes, callback gets the first position; when it fails, the error. */
    fun startPositionUpdates(callback: LastLocationHandler) {
        this.callback = callback
        checkLocationSettings(true)
            .addOnSuccessListener(MultiCallbackHandler(this, 11))
            .addOnFailureListener { callback.onError(LocationError.locationServicesDisabled) }
    }

    fun requestUpdates(options: LocationOptions) {
        val provider = if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
        manager.requestLocationUpdates(provider, options.timeInterval, options.distanceFilter, object : LocationListener {
            override fun onLocationChanged(location: Location) {
                manager.removeUpdates(this)
                callback?.onLocation(location)
            }
        }, Looper.getMainLooper())
    }
}
