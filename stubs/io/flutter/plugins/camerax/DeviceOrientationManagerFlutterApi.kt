// Stands in for camera_android_camerax's DeviceOrientationManagerFlutterApi.
package io.flutter.plugins.camerax

import channels.BinaryChannel

class DeviceOrientationManagerFlutterApi(@JvmField val binaryMessenger: BinaryChannel)
