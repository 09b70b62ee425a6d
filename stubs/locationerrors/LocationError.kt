// Stands in for geolocator's ErrorCodes.
package locationerrors

/** toString is the code Dart knows the error by; detail the message sent with it. */
enum class LocationError(private val code: String, private val description: String) {
    locationServicesDisabled("LOCATION_SERVICES_DISABLED", "The location services of the device are off."),
    errorWhileAcquiringPosition("ERROR_WHILE_ACQUIRING_POSITION", "The position of the device could not be read.");

    fun detail() = description

    override fun toString() = code
}
