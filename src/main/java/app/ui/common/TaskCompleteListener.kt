/*
 * Firebase Task completion handler with two uses, picked by mode. In mode 0 the splash screen
 * stores three remote-config strings, reports them along with the install version and date as user
 * properties to both Firebase Analytics and EventLogger, and then schedules navigation. Any other
 * mode launches the in-app review flow on the main screen. source and activity are cast to the
 * types each mode needs, so a mismatch throws.
 */
package app.ui.common

import app.events.EventLogger
import app.flow.AppPrefs
import app.install.InstallTracker
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import si.evlarix.faxapp.FaxAppApplication
import si.evlarix.faxapp.ui.SplashActivity
import si.evlarix.faxapp.ui.main.MainActivity

// Mode 0: remote config fetched on the splash screen; otherwise: in-app review requested on the main screen.
class TaskCompleteListener<T>(
    private val source: Any,
    private val activity: BaseActivity,
    private val mode: Int
) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        when (mode) {
            0 -> {
                val remoteConfig = source as FirebaseRemoteConfig
                val splash = activity as SplashActivity
                // Runs whether or not the fetch succeeded, so it saves whatever values the config
                // currently holds.
                AppPrefs.saveRemoteConfig(
                    remoteConfig.getString("ANDROID_onboarding_purchase_screen"),
                    remoteConfig.getString("ANDROID_pur_single_product"),
                    remoteConfig.getString("ANDROID_purchase_screen")
                )

                // Analytics user properties
                val analytics = Firebase.analytics
                // The property values are read back from AppPrefs, not directly from remoteConfig.
                analytics.setUserProperty("onboarding_pur_scr", AppPrefs.getOnboardingScreen())
                analytics.setUserProperty("pur_single_product", AppPrefs.getSingleProduct())
                analytics.setUserProperty("purchase_screen", AppPrefs.getPurchaseScreen())
                InstallTracker.initInstallVersion()
                // Read after initInstallVersion; if the value is absent, the property becomes the
                // string -1.
                val version: String =
                    FaxAppApplication.getInstance().getSharedPreferences("abid", 0)
                        .getInt("vuibxndkc", -1).toString()
                analytics.setUserProperty("android_InstallVersion", version)
                InstallTracker.initInstallDate()
                // If the value is absent, the property becomes the string 0.
                val installDate: String =
                    FaxAppApplication.getInstance().getSharedPreferences("abid", 0)
                        .getLong("ei38bnfjnb", 0L).toString()
                analytics.setUserProperty("android_InstallDate", installDate)
                // EventLogger
                EventLogger.setUserProperty("onboarding_pur_scr", AppPrefs.getOnboardingScreen())
                EventLogger.setUserProperty("pur_single_product", AppPrefs.getSingleProduct())
                EventLogger.setUserProperty("purchase_screen", AppPrefs.getPurchaseScreen())
                InstallTracker.initInstallVersion()
                val ver: String =
                    FaxAppApplication.getInstance().getSharedPreferences("abid", 0)
                        .getInt("vuibxndkc", -1).toString()
                EventLogger.setUserProperty("android_InstallVersion", ver)
                InstallTracker.initInstallDate()
                val date: String =
                    FaxAppApplication.getInstance().getSharedPreferences("abid", 0)
                        .getLong("ei38bnfjnb", 0L).toString()
                EventLogger.setUserProperty("android_InstallDate", date)
                // Navigation is posted with splashDelayMs of delay only once this config handling
                // has finished, so the splash screen waits for the fetch to complete and then for
                // the delay.
                splash.handler.postDelayed(splash.navigateRunnable, splash.splashDelayMs.toLong())
            }
            else -> {
                val manager = source as ReviewManager
                val main = activity as MainActivity
                // A failed review request is dropped without any message, and no review flow is
                // launched.
                if (task.isSuccessful) {
                    val reviewInfo = task.result as ReviewInfo
                    manager.launchReviewFlow(main, reviewInfo)
                }
            }
        }
    }
}
