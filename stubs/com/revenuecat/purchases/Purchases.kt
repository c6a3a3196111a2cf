// Stand-in for RevenueCat's Purchases SDK (com.revenuecat.purchases:purchases), which no registry
// here serves: configure, the shared instance and syncPurchases, PurchasesConfiguration and
// PurchasesError. There is no RevenueCat backend here, so a sync has nothing to send to.
package com.revenuecat.purchases

import android.content.Context

class Purchases private constructor(val configuration: PurchasesConfiguration) {

    /** Would send the device's store purchases to RevenueCat; this host has no RevenueCat backend. */
    fun syncPurchases() {}

    companion object {
        private var instance: Purchases? = null

        @JvmStatic
        val sharedInstance: Purchases
            get() = instance ?: throw UninitializedPropertyAccessException(
                "There is no singleton instance. Make sure you configure Purchases before trying to get the default instance.")

        @JvmStatic
        fun configure(configuration: PurchasesConfiguration): Purchases =
            Purchases(configuration).also { instance = it }
    }
}

class PurchasesConfiguration private constructor(builder: Builder) {
    val context: Context = builder.context
    val apiKey: String = builder.apiKey
    val appUserID: String? = builder.appUserID
    val observerMode: Boolean = builder.observerMode

    class Builder(internal val context: Context, internal val apiKey: String) {
        internal var appUserID: String? = null
        internal var observerMode = false
        fun appUserID(appUserID: String?): Builder = apply { this.appUserID = appUserID }
        fun observerMode(observerMode: Boolean): Builder = apply { this.observerMode = observerMode }
        fun build() = PurchasesConfiguration(this)
    }
}

class PurchasesError(val code: PurchasesErrorCode, val underlyingErrorMessage: String? = null) {
    val message: String get() = code.description
    override fun toString() = "PurchasesError(code=$code, underlyingErrorMessage=$underlyingErrorMessage, message='$message')"
}

/**
 * Only four of RevenueCat's codes; the library has many more, such as PurchaseNotAllowedError.
 */
enum class PurchasesErrorCode(val description: String) {
    UnknownError("Unknown error."),
    PurchaseCancelledError("Purchase was cancelled."),
    StoreProblemError("There was a problem with the store."),
    NetworkError("Error performing request."),
}
