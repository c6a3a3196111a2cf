// Stand-ins for Firebase Sessions' session events (com.google.firebase:firebase-sessions): an event
// of the app's session, the JSON encoder of such events, and the logger that sends them.
package com.google.firebase.sessions

import com.google.firebase.encoders.DataEncoder
import com.google.firebase.encoders.EncodingException
import org.json.JSONObject

/** An event ([eventType], e.g. SESSION_START) of session [sessionId]. */
class SessionEvent(val eventType: String, val sessionId: String)

object SessionEvents {
    @JvmField
    val SESSION_EVENT_ENCODER = DataEncoder { obj, writer ->
        val event = obj as? SessionEvent ?: throw EncodingException("Not a session event: $obj")
        // Writes two fields; Firebase's encoder also writes the session data and application info.
        writer.write(JSONObject().put("event_type", event.eventType).put("session_id", event.sessionId).toString())
        writer.flush()
    }
}

/** Sends session events to the Firebase backend; the encoding is app.dispatch2.CallbackDispatcher's. */
class EventGDTLogger
