// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no registry here
// serves: settings, in-app defaults, fetchAndActivate and getString. There is no Remote Config
// backend here, so a fetch activates nothing new and getString serves the defaults.
package com.google.firebase.remoteconfig

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseRemoteConfig private constructor() {
    private val defaults = HashMap<String, String>()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void?> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    fun setDefaultsAsync(defaults: Map<String, Any>): Task<Void?> {
        synchronized(this.defaults) {
            this.defaults.clear()
            defaults.forEach { (key, value) -> this.defaults[key] = value.toString() }
        }
        return Tasks.forResult(null)
    }

    /** True when fetched values were activated; with no backend there are none. */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = synchronized(defaults) { defaults[key] } ?: DEFAULT_VALUE_FOR_STRING

    /** Remote Config's internals that activation uses: the fetched configs and A/B Testing. */
    lateinit var fetchedConfigsCache: com.google.firebase.remoteconfig.internal.ConfigCacheClient
    var firebaseAbt: com.google.firebase.abt.FirebaseABTesting? = null

    companion object {
        const val DEFAULT_VALUE_FOR_STRING = ""

        /** Each experiment object of [experiments] as a map of its values. */
        @JvmStatic
        fun toExperimentInfoMaps(experiments: org.json.JSONArray): List<Map<String, String>> =
            (0 until experiments.length()).map { i ->
                val experiment = experiments.getJSONObject(i)
                experiment.keys().asSequence().associateWith { experiment.getString(it) }
            }
        private val shared by lazy { FirebaseRemoteConfig() }

        @JvmStatic
        fun getInstance(): FirebaseRemoteConfig = shared
    }
}

class FirebaseRemoteConfigSettings private constructor(val minimumFetchIntervalInSeconds: Long) {
    class Builder {
        /**
         * Takes any value; Firebase's setMinimumFetchIntervalInSeconds throws
         * IllegalArgumentException when it is negative.
         */
        var minimumFetchIntervalInSeconds: Long = 12 * 60 * 60L

        fun build() = FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds)
    }
}
