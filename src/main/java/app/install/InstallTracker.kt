/*
 * Stores the install version code and the first-start timestamp in private shared preferences.
 * Each key is written only when absent, so later calls and app updates leave the first values in
 * place.
 */
package app.install

import si.evlarix.faxapp.FaxAppApplication

/**
 * Remembers the app version and the time of the first start on this device (preferences "abid").
 * A value, once stored, is never replaced.
 */
object InstallTracker {
    /**
     * The preferences are fetched anew on every access; mode 0 is Context.MODE_PRIVATE.
     */
    private val prefs
        get() = FaxAppApplication.getInstance().getSharedPreferences("abid", 0)

    /** Stores the running version code as the install version when none is stored yet. */
    fun initInstallVersion() {
        if (!prefs.contains("vuibxndkc")) {
            val app = FaxAppApplication.getInstance()
            // versionCode is deprecated in favour of longVersionCode; the Int form is what gets
            // stored.
            @Suppress("DEPRECATION")
            val version = app.packageManager.getPackageInfo(app.packageName, 0).versionCode
            // apply() writes to disk asynchronously, but the in-memory preferences update at once,
            // so a later contains check already sees the key.
            prefs.edit().putInt("vuibxndkc", version).apply()
        }
    }

    /** Stores the current time as the install date when none is stored yet. */
    fun initInstallDate() {
        if (!prefs.contains("ei38bnfjnb")) {
            // This is wall-clock time in epoch milliseconds, so a wrong device clock at first
            // start is kept for good.
            prefs.edit().putLong("ei38bnfjnb", System.currentTimeMillis()).apply()
        }
    }

    /** Records the install version and date on the first start that reaches a screen. */
    fun update() {
        initInstallVersion()
        initInstallDate()
    }
}
