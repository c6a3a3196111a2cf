/*
 * Remote config settings step: fetched values are reused for 3600 seconds (one hour) before a
 * fetch goes to the server again.
 */
package app.ui.common

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings

object RemoteConfigSettingsInitializer : (FirebaseRemoteConfigSettings.Builder) -> Unit {
    override fun invoke(builder: FirebaseRemoteConfigSettings.Builder) {
        builder.minimumFetchIntervalInSeconds = 3600
    }
}
