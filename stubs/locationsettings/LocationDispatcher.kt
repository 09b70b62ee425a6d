// Stands in for geolocator's LocationServiceListener, merged with the method result it answers.
package locationsettings

import io.flutter.plugin.common.MethodChannel

class LocationDispatcher(@JvmField val result: MethodChannel.Result)
