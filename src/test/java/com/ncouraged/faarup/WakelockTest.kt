/*
 * Sends wakelock_plus Pigeon messages to MainActivity's engine as Dart would, and checks the
 * window. toggle sets or clears FLAG_KEEP_SCREEN_ON, and isEnabled reads it back. Without an
 * activity, both calls reply NoActivityException. Once the activity is destroyed, both channels
 * answer as if nothing were listening. JUnit builds a new instance per test, so each test gets its
 * own activity.
 */
package com.ncouraged.faarup

import android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import unnamed.ToggleMessage
import unnamed.WakelockPlusCodec
import unnamed.WindowFlagStatus

@RunWith(RobolectricTestRunner::class)
class WakelockTest {
    /**
     * setup() takes the activity through create, start and resume, so the engine's plugins are
     * attached before any message.
     */
    private val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    private val activity = controller.get()
    private val dart = DartSide(activity.flutterEngine)
    private val api = "dev.flutter.pigeon.wakelock_plus_platform_interface.WakelockPlusApi."

    /**
     * Replies are lists: a void success is listOf(null), and an error starts with its name.
     */
    private fun toggle(enable: Boolean) = dart.message(api + "toggle", WakelockPlusCodec(), listOf(ToggleMessage(enable)))
    private fun isEnabled() = dart.message(api + "isEnabled", WakelockPlusCodec(), null)
    private fun keptOn() = activity.window.attributes.flags and FLAG_KEEP_SCREEN_ON != 0

    @Test
    fun toggleKeepsTheScreenOnAndIsEnabledReadsIt() {
        assertEquals(listOf(null), toggle(true))
        assertEquals(true, keptOn())
        assertEquals(listOf(WindowFlagStatus(true)), isEnabled())
        assertEquals(listOf(null), toggle(false))
        assertEquals(false, keptOn())
        assertEquals(listOf(WindowFlagStatus(false)), isEnabled())
    }

    @Test
    fun withoutAnActivityBothReplyTheMappedError() {
        activity.flutterEngine.plugins.detachFromActivity()
        assertEquals("NoActivityException", (toggle(true) as List<*>)[0])
        assertEquals("NoActivityException", (isEnabled() as List<*>)[0])
    }

    @Test
    fun detachingFromTheEngineClearsBothHandlers() {
        controller.destroy()
        assertEquals(listOf(null), dart.send(api + "toggle", null))
        assertEquals(listOf(null), dart.send(api + "isEnabled", null))
    }
}
