/*
 * The splash-screen step after consent. It configures remote config, installs in-app defaults and
 * starts a fetch, and a TaskCompleteListener bound to the activity handles the result.
 */
package app.ui.common

import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.ktx.remoteConfig
import com.google.firebase.remoteconfig.ktx.remoteConfigSettings
import si.evlarix.faxapp.ui.SplashActivity

/**
 * Runs once consent handling has finished on the splash screen: fetches remote config, whose
 * completion (TaskCompleteListener mode 0) stores the screen variants and schedules leaving the
 * splash.
 */
class ConsentDoneAction(private val activity: SplashActivity) : Runnable {
    override fun run() {
        val remoteConfig = Firebase.remoteConfig
        // The settings and defaults are applied asynchronously and are not awaited; the fetch is
        // started right after them.
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings(RemoteConfigSettingsInitializer))
        // In-app values served until a fetch activates others.
        remoteConfig.setDefaultsAsync(
            mapOf(
                "ANDROID_onboarding_purchase_screen" to "horizontalItems",
                "ANDROID_pur_single_product" to "month",
                "ANDROID_purchase_screen" to "horizontalItems"
            )
        )
        // Passing the activity scopes the listener to it, so the listener is removed when the
        // activity stops.
        remoteConfig.fetchAndActivate()
            .addOnCompleteListener(activity, TaskCompleteListener(remoteConfig, activity, 0))
    }
}
