// Stands in for geolocator's position-changed and error callbacks of a method call.
package lastlocation

import android.location.Location
import io.flutter.plugin.common.MethodChannel
import locationerrors.LocationError

/** Answers result with the position as the map Dart reads (null stays null), or with the error. */
class LastLocationHandler(private val result: MethodChannel.Result) {
    fun onLocation(location: Location?) = result.success(location?.let {
        hashMapOf(
            "latitude" to it.latitude, "longitude" to it.longitude, "timestamp" to it.time,
            "altitude" to it.altitude, "accuracy" to it.accuracy.toDouble(),
            "heading" to it.bearing.toDouble(), "speed" to it.speed.toDouble()
        )
    })

    fun onError(error: LocationError) = result.error(error.toString(), error.detail(), null)
}
