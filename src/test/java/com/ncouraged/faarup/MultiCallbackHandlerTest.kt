/*
 * Checks MultiCallbackHandler by kind number. Kind 9 turns a SessionEvent into UTF-8 JSON bytes,
 * the other kinds shown wrap a given function, and kind 2 must not pass a String result through.
 */
package com.ncouraged.faarup

import app.plugin.channel.MultiCallbackHandler
import com.google.firebase.sessions.EventType
import com.google.firebase.sessions.SessionEvent
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MultiCallbackHandlerTest {
    @Test
    fun kind9EncodesSessionEventsAsJson() {
        // The JSON holds the event type at the top level and the session id under session_data.
        val bytes = MultiCallbackHandler(Unit, 9).apply(SessionEvent(EventType.SESSION_START, "s2", "s1", 1, 5L)) as ByteArray
        val json = JSONObject(String(bytes, Charsets.UTF_8))
        assertEquals("SESSION_START", json.getString("event_type"))
        assertEquals("s2", json.getJSONObject("session_data").getString("session_id"))
    }

    @Test
    fun wrappersCallTheirFunction() {
        val seen = ArrayList<Any?>()
        // Kinds 1, 3, 15 and 20 each pass the accepted value to the function, so seen records the
        // kinds in order.
        for (kind in listOf(1, 3, 15, 20)) MultiCallbackHandler({ o: Any? -> seen.add(o) }, kind).accept(kind)
        assertEquals(listOf(1, 3, 15, 20), seen)
        // Kind 2 returns the function's Int result as is. A function that returns the String
        // itself must throw ClassCastException.
        assertEquals(3, MultiCallbackHandler({ o: Any? -> (o as String).length }, 2).apply("abc"))
        assertThrows(ClassCastException::class.java) { MultiCallbackHandler({ o: Any? -> o }, 2).apply("abc") }
    }
}
