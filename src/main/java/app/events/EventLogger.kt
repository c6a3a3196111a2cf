/*
 * Keeps user properties in an insertion-ordered map and logs each change at debug level. Writers
 * lock on the map itself, so any code that iterates it should lock on the same object.
 */
package app.events

import android.util.Log

/** The app's own event log: keeps the user properties that its events are described by. */
object EventLogger {
    val userProperties: MutableMap<String, String?> = LinkedHashMap()

    fun setUserProperty(name: String, value: String?) {
        synchronized(userProperties) { userProperties[name] = value }
        Log.d("EventLogger", "User property $name = $value")
    }
}
