/*
 * Calls MainActivity's app channel through DartSide and checks its effects: open starts
 * PrivatraActivity with extras, close does nothing visible, and other methods are not implemented.
 * It also checks that back key events go to the activity only when the Dart key-event handler does
 * not report them handled.
 */
package com.ncouraged.faarup

import android.view.KeyEvent
import io.flutter.plugin.common.JSONMessageCodec
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val dart = DartSide(activity.flutterEngine)
    private val channel = MainActivity.APP_CHANNEL

    @Test
    fun openStartsPrivatraActivityWithTheExtrasOrTheirDefaults() {
        // The extras are copied from the call arguments, and open replies with success and no
        // value.
        assertNull(dart.invoke(channel, "open", mapOf("sdkHost" to "sdk.test", "appScheme" to "faarup", "isSandbox" to true)))
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PrivatraActivity::class.java.name, intent.component!!.className)
        assertEquals("sdk.test", intent.getStringExtra("sdkHost"))
        assertEquals("faarup", intent.getStringExtra("appScheme"))
        assertTrue(intent.getBooleanExtra("isSandbox", false))
        // With no arguments, open still sends the extras: the strings are empty. Reading isSandbox
        // with a default of true shows the extra is actually set to false.
        dart.invoke(channel, "open")
        val defaults = shadowOf(activity).nextStartedActivity
        assertEquals(listOf("", ""), listOf(defaults.getStringExtra("sdkHost"), defaults.getStringExtra("appScheme")))
        assertFalse(defaults.getBooleanExtra("isSandbox", true))
    }

    @Test
    fun closeAnswersWithoutActionAndOtherMethodsAreNotImplemented() {
        assertNull(dart.invoke(channel, "close"))
        assertNull(shadowOf(activity).nextStartedActivity)
        // An unknown method gets a null reply envelope, which is how notImplemented reaches the
        // Dart side.
        assertEquals(listOf(null), dart.send(channel, dart.call("pay")))
    }

    @Test
    fun keyEventsTheFrameworkLeavesUnhandledGetTheActivitysHandling() {
        // Answers every message on flutter/keyevent with the given JSON, then sends a back key
        // press down and up.
        fun back(answer: String) {
            activity.flutterEngine.dartMessenger.setDartHandler("flutter/keyevent") { _, reply ->
                reply.reply(JSONMessageCodec.encodeMessage(JSONObject(answer)))
            }
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
            activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        }
        // "handled": true keeps the activity. An answer without it lets the back press reach the
        // activity, which finishes.
        back("{\"handled\":true}")
        assertFalse(activity.isFinishing)
        back("{}")
        assertTrue(activity.isFinishing)
    }
}
