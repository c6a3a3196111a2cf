/*
 * The success callback of a consent-info request. It reads ConsentInformation through a shared Ref
 * that the caller fills, then either shows the consent form or continues straight away.
 */
package app.ui.common

import android.app.Activity
import app.flow.ConsentFinishedListener
import com.google.android.ump.ConsentInformation
import com.google.android.ump.UserMessagingPlatform
import kotlin.jvm.internal.Ref

/**
 * Runs when the consent status is known: shows the consent form when one is available and
 * required, and runs [onConsentDone] once consent handling has finished.
 */
class ConsentInfoUpdateListener(
    private val consentInformationRef: Ref.ObjectRef<ConsentInformation>,
    private val activity: Activity,
    private val onConsentDone: Runnable
) : ConsentInformation.OnConsentInfoUpdateSuccessListener {
    override fun onConsentInfoUpdateSuccess() {
        // The element is read when the callback fires, not at construction, so the Ref only has to
        // be filled before the request completes.
        if (consentInformationRef.element.isConsentFormAvailable()) {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                activity, ConsentFinishedListener(onConsentDone)
            )
        } else {
            onConsentDone.run()
        }
    }
}
