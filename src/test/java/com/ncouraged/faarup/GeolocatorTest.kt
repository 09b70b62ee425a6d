/*
 * Calls the geolocator plugin on MainActivity's engine through DartSide, while
 * ShadowLocationManager controls providers, the last known location and simulated fixes. Error
 * replies surface as FlutterException, and errorCode extracts their code. One test drives the
 * settings-check callback directly through MultiCallbackHandler with a LocationDispatcher, without
 * going through the channel.
 */
package com.ncouraged.faarup

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.location.LocationManager.GPS_PROVIDER
import android.location.LocationManager.NETWORK_PROVIDER
import android.os.Looper
import app.plugin.channel.MultiCallbackHandler
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMethodCodec
import locationsettings.LocationDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GeolocatorTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = DartSide(activity.flutterEngine)
    private val channel = "flutter.baseflow.com/geolocator_android"
    private val manager = shadowOf(activity.getSystemService(LocationManager::class.java))
    private val here = Location(GPS_PROVIDER).apply { latitude = 48.2; longitude = 16.37 }

    /**
     * Returns the code of the FlutterException that invoke throws for an error reply.
     */
    private fun errorCode(method: String) = assertThrows(FlutterException::class.java) { dart.invoke(channel, method) }.code

    @Test
    fun locationServiceCheckIsTrueWhenGpsOrNetworkIsUsable() {
        // The network provider alone is enough. With both providers off, the answer is false.
        manager.setProviderEnabled(GPS_PROVIDER, false)
        manager.setProviderEnabled(NETWORK_PROVIDER, true)
        assertEquals(true, dart.invoke(channel, "isLocationServiceEnabled"))
        manager.setProviderEnabled(NETWORK_PROVIDER, false)
        assertEquals(false, dart.invoke(channel, "isLocationServiceEnabled"))
    }

    @Test
    fun aFailedOrEmptySettingsCheckIsLocationServicesDisabled() {
        // An f8.Task built with an exception and one built without must both produce
        // LOCATION_SERVICES_DISABLED through the handler of kind 8.
        for (task in listOf(f8.Task(null, IllegalStateException()), f8.Task(null))) {
            val reply = ArrayList<Any?>()
            val result = object : MethodChannel.Result {
                override fun success(r: Any?) { reply.add(r) }
                override fun error(c: String, m: String?, d: Any?) { reply.add(c) }
                override fun notImplemented() {}
            }
            task.addOnCompleteListener(MultiCallbackHandler(LocationDispatcher(result), 8))
            assertEquals(listOf("LOCATION_SERVICES_DISABLED"), reply)
        }
    }

    @Test
    fun lastKnownPositionNeedsAPermission() {
        manager.setLastKnownLocation(GPS_PROVIDER, here)
        // A stored location is not returned until the fine location permission is granted.
        assertEquals("ERROR_WHILE_ACQUIRING_POSITION", errorCode("getLastKnownPosition"))
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        assertEquals(48.2, (dart.invoke(channel, "getLastKnownPosition") as Map<*, *>)["latitude"])
    }

    @Test
    fun currentPositionComesAfterThePassedSettingsCheck() {
        // The call is sent without waiting for an answer. The reply arrives only after a fix is
        // simulated and the main looper idles, and it lands in the same list.
        val replies = dart.send(channel, dart.call("getCurrentPosition", mapOf("distanceFilter" to 0, "timeInterval" to 0)))
        manager.simulateLocation(here)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(16.37, (StandardMethodCodec.INSTANCE.decodeEnvelope(replies.single()!!) as Map<*, *>)["longitude"])
        // With both providers off, the same call is refused at once.
        manager.setProviderEnabled(GPS_PROVIDER, false)
        manager.setProviderEnabled(NETWORK_PROVIDER, false)
        assertEquals("LOCATION_SERVICES_DISABLED", errorCode("getCurrentPosition"))
    }
}
