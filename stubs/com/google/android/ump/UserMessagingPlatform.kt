// Stand-in for Google's User Messaging Platform (com.google.android.ump:user-messaging-platform):
// UserMessagingPlatform, ConsentRequestParameters, ConsentForm and FormError. The consent update
// succeeds and no consent form is required; privacy options are not required unless a test sets
// UserMessagingPlatform.privacyOptionsRequired.
package com.google.android.ump

import android.app.Activity
import android.content.Context

object UserMessagingPlatform {
    /** Test hook: whether the consent asks for a privacy options entry point. The app never sets it. */
    @JvmStatic
    var privacyOptionsRequired = false

    private var updated = false

    private val consentInformation = object : ConsentInformation {
        override fun requestConsentInfoUpdate(
            activity: Activity,
            params: ConsentRequestParameters,
            onConsentInfoUpdateSuccessListener: ConsentInformation.OnConsentInfoUpdateSuccessListener,
            onConsentInfoUpdateFailureListener: ConsentInformation.OnConsentInfoUpdateFailureListener,
        ) {
            updated = true
            onConsentInfoUpdateSuccessListener.onConsentInfoUpdateSuccess()
        }

        override fun getConsentStatus() =
            if (updated) ConsentInformation.ConsentStatus.NOT_REQUIRED else ConsentInformation.ConsentStatus.UNKNOWN

        override fun canRequestAds() = updated

        override fun isConsentFormAvailable() = false

        override fun getPrivacyOptionsRequirementStatus() =
            if (privacyOptionsRequired) ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED
            else ConsentInformation.PrivacyOptionsRequirementStatus.NOT_REQUIRED
    }

    @JvmStatic
    fun getConsentInformation(context: Context): ConsentInformation = consentInformation

    /** No consent form is required, so none is shown and the listener hears so at once. */
    @JvmStatic
    fun loadAndShowConsentFormIfRequired(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        listener.onConsentFormDismissed(null)
    }

    /** Shows the privacy options form when it is required (the user dismisses it), else reports why not. */
    @JvmStatic
    fun showPrivacyOptionsForm(activity: Activity, listener: ConsentForm.OnConsentFormDismissedListener) {
        listener.onConsentFormDismissed(
            if (privacyOptionsRequired) null
            else FormError(FormError.ErrorCode.INVALID_OPERATION, "Privacy options form is not required."))
    }
}

class ConsentRequestParameters private constructor(val isTagForUnderAgeOfConsent: Boolean) {
    class Builder {
        private var tagForUnderAgeOfConsent = false
        fun setTagForUnderAgeOfConsent(tagForUnderAgeOfConsent: Boolean): Builder =
            apply { this.tagForUnderAgeOfConsent = tagForUnderAgeOfConsent }
        fun build() = ConsentRequestParameters(tagForUnderAgeOfConsent)
    }
}

interface ConsentForm {
    fun interface OnConsentFormDismissedListener {
        fun onConsentFormDismissed(formError: FormError?)
    }
}

class FormError(val errorCode: Int, val message: String) {
    object ErrorCode {
        const val INTERNAL_ERROR = 1
        const val INTERNET_ERROR = 2
        const val INVALID_OPERATION = 3
        const val TIME_OUT = 4
    }
}
