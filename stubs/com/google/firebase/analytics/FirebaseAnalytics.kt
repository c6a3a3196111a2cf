// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which no registry here
// serves: it keeps the user properties it is given, as there is no analytics backend to send them to.
package com.google.firebase.analytics

class FirebaseAnalytics private constructor() {
    val userProperties: MutableMap<String, String?> = LinkedHashMap()

    fun setUserProperty(name: String, value: String?) {
        // Unlike Firebase, no name or value length limits apply.
        synchronized(userProperties) { userProperties[name] = value }
    }

    companion object {
        internal val instance = FirebaseAnalytics()
    }
}
