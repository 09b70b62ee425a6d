// Stands in for Firebase sessions' SessionEvent, its EventType and SessionEvents' JSON encoder.
package com.google.firebase.sessions

import com.google.firebase.encoders.DataEncoder
import org.json.JSONObject

enum class EventType { EVENT_TYPE_UNKNOWN, SESSION_START }

class SessionEvent(
    val eventType: EventType,
    val sessionId: String,
    val firstSessionId: String,
    val sessionIndex: Int,
    val eventTimestampUs: Long
)

object SessionEvents {
    /** Writes a SessionEvent as JSON. */
    @JvmField
    val SESSION_EVENT_ENCODER = DataEncoder { value ->
        val event = value as SessionEvent
        // Only these four session fields are written; Firebase's encoder also writes the
        // application info, the data collection status and the installation id.
        JSONObject()
            .put("event_type", event.eventType.name)
            .put("session_data", JSONObject()
                .put("session_id", event.sessionId)
                .put("first_session_id", event.firstSessionId)
                .put("session_index", event.sessionIndex)
                .put("event_timestamp_us", event.eventTimestampUs))
            .toString()
    }
}
