package app.bridge

import android.Manifest
import android.content.Intent
import android.graphics.Rect
import android.view.View
import android.view.inputmethod.InputMethodManager
import channels.ChannelResult
import com.ncouraged.faarup.MainActivity
import io.flutter.plugin.common.FlutterException
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.StandardMethodCodec
import io.flutter.plugin.editing.h_2
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingReceiver
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowInputMethodManager

/** Dart's side of the plugin channels, played through the engine's messenger. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BridgePluginsTest.CountingImm::class])
class BridgePluginsTest {
    @Implements(InputMethodManager::class)
    class CountingImm : ShadowInputMethodManager() {
        @Implementation
        override fun restartInput(view: View) {
            restarts++
        }
    }

    companion object {
        var restarts = 0
        const val SCANNER = "dev.steenbakker.mobile_scanner/scanner/method"
        const val NOTIFICATIONS = "dexterous.com/flutter/local_notifications"
    }

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: MainActivity

    private fun launch(intent: Intent = Intent(app, MainActivity::class.java)) {
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** The answer lands in the array when the platform replies: a result, or an error's code. */
    private fun call(channel: String, method: String, args: Any? = null) = arrayOf<Any?>("no reply").also { answer ->
        val codec = StandardMethodCodec.INSTANCE
        activity.flutterEngine.dartMessenger.sendFromDart(channel, codec.encodeMethodCall(MethodCall(method, args))) {
            answer[0] = it?.let { reply -> try { codec.decodeEnvelope(reply) } catch (e: FlutterException) { e.code } }
        }
    }

    /** A first request waits for the user, a second is refused as busy; the user's answer completes the first. */
    private fun askUser(channel: String, method: String, busyCode: String, grant: Boolean): Any? {
        launch()
        val first = call(channel, method)
        assertEquals(busyCode, call(channel, method)[0])
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(if (grant) 0 else -1))
        return first[0]
    }

    @Test
    fun closingTheHostUnregistersThePluginChannels() {
        val host = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = host.get()
        val geolocator = "flutter.baseflow.com/geolocator_android"
        assertTrue(call(geolocator, "isLocationServiceEnabled")[0] is Boolean)
        host.destroy()
        assertNull(call(geolocator, "isLocationServiceEnabled")[0])
    }

    @Test
    fun scannerPermissionIsGrantedDeniedOrBusy() {
        assertEquals(false, askUser(SCANNER, "request", "MOBILE_SCANNER_CAMERA_PERMISSION_REQUEST_PENDING", false))
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(true, call(SCANNER, "request")[0])
        var answer: Any? = null
        ServiceBridge(object : ChannelResult {
            override fun success(result: Any?) { answer = result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { answer = errorCode }
        }, 0).onPermissionResult("CAMERA_ERROR")
        assertEquals("MOBILE_SCANNER_GENERIC_ERROR", answer)
    }

    @Test
    fun notificationPermissionIsAskedOnceAtATime() {
        assertEquals(true, askUser(NOTIFICATIONS, "requestNotificationsPermission", "permissionRequestInProgress", true))
    }

    @Test
    fun initialMessageIsReadOnceFromTheStore() {
        FlutterFirebaseMessagingReceiver().onReceive(app, Intent().putExtra("google.message_id", "m1").putExtra("k", "v"))
        FlutterFirebaseMessagingReceiver().onReceive(app, Intent().putExtra("google.message_id", "m2"))
        launch(Intent(app, MainActivity::class.java).putExtra("google.message_id", "m1"))
        val channel = "plugins.flutter.io/firebase_messaging"
        assertEquals(mapOf("messageId" to "m1", "data" to mapOf("k" to "v"), "to" to "m1"), call(channel, "Messaging#getInitialMessage")[0])
        assertNull(call(channel, "Messaging#getInitialMessage")[0])
        val store = ServiceBridge.getSharedInstance()
        assertEquals("m2,", store.getPreferences().getString("notification_ids", null))
        store.getPreferences().edit().putString("m3", "{broken").apply()
        assertNull(store.loadStoredMessage("m3"))
    }

    @Test
    fun textInputCallsDriveTheEditingPlugin() {
        launch()
        restarts = 0
        val plugin = activity.textInput
        fun state(text: String) = mapOf("text" to text, "selectionBase" to 0, "selectionExtent" to 0, "composingBase" to 0, "composingExtent" to 3)
        call("flutter/textinput", "TextInput.setClient", listOf(7, mapOf("autofill" to mapOf("uniqueIdentifier" to "u", "editingValue" to state("hi!")))))
        assertEquals("FRAMEWORK_CLIENT 7 hi!", "${plugin.e.value} ${plugin.e.id} ${plugin.h.state.text}")
        listOf("hel", "help", "hex").forEach { call("flutter/textinput", "TextInput.setEditingState", state(it)) }
        assertEquals(2, restarts)
        assertEquals("hex", plugin.h.state.text)
        val transform = listOf(1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 10.5, 20.0, 0.0, 1.0)
        call("flutter/textinput", "TextInput.setEditableSizeAndTransform", mapOf("width" to 2.0, "height" to 3.0, "transform" to transform))
        assertEquals(Rect(10, 20, 13, 23), plugin.m)
        call("flutter/textinput", "TextInput.setPlatformViewClient", mapOf("platformViewId" to 3, "usesVirtualDisplay" to true))
        assertEquals(listOf(3, h_2.VIRTUAL_DISPLAY_PLATFORM_VIEW), listOf(restarts, plugin.e.value))
    }
}
