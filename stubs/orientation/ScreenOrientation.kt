// Stands in for Flutter's PlatformChannel.DeviceOrientation.
package orientation

enum class ScreenOrientation { PORTRAIT_UP, PORTRAIT_DOWN, LANDSCAPE_LEFT, LANDSCAPE_RIGHT }
