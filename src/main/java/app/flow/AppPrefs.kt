package app.flow

import android.content.Context
import android.content.SharedPreferences
import si.evlarix.faxapp.FaxAppApplication

/**
 * App preferences: user credentials, onboarding state and the screen variants
 * chosen by remote config.
 **/
object AppPrefs {

    private const val ONBOARDING_SEEN_KEY = "FaxApp.OnboardingSeen"
    private const val CONFIG_ONBOARDING_SCREEN_KEY = "FaxApp.RemoteConfig_onboardingScreen"
    private const val CONFIG_PURCHASE_SCREEN_KEY = "FaxApp.RemoteConfig_purchaseScreen"
    private const val CONFIG_SINGLE_PRODUCT_KEY = "FaxApp.RemoteConfig_singleProduct"
    private const val USER_TOKEN_KEY = "FaxApp.UserToken"
    private const val USER_EMAIL_KEY = "FaxApp.UserEmail"
    private const val VERTICAL_ITEMS = "verticalItems"
    private const val HORIZONTAL_ITEMS = "horizontalItems"
    private const val SINGLE_ITEM = "singleItem"
    private const val VALUE_PLAN = "valuePlan"
    private const val DEFAULT_SINGLE_PRODUCT = "month"

    /**
     * FaxAppApplication.INSTANCE must be set before this object is first used.
     */
    val prefs: SharedPreferences =
        FaxAppApplication.getInstance().getSharedPreferences("si.evlarix.faxapp.shared_prefs", Context.MODE_PRIVATE)

    /** Whether onboarding was already seen; read once when this object is created. */
    var isOnboardingSeen: Boolean = prefs.getBoolean(ONBOARDING_SEEN_KEY, false)

    /**
     * Defaults to an empty string. Each getter stores its value if the key is absent, so after the
     * first read saveRemoteConfig no longer changes that key.
     */
    fun getOnboardingScreen(): String {
        val value = prefs.getString(CONFIG_ONBOARDING_SCREEN_KEY, "") ?: ""
        putIfAbsent(CONFIG_ONBOARDING_SCREEN_KEY, value)
        return value
    }

    /**
     * Defaults to horizontalItems, which is stored on first read.
     */
    fun getPurchaseScreen(): String {
        val value =
            prefs.getString(CONFIG_PURCHASE_SCREEN_KEY, HORIZONTAL_ITEMS) ?: HORIZONTAL_ITEMS
        putIfAbsent(CONFIG_PURCHASE_SCREEN_KEY, value)
        return value
    }

    /**
     * Defaults to month, which is stored on first read.
     */
    fun getSingleProduct(): String {
        val value =
            prefs.getString(CONFIG_SINGLE_PRODUCT_KEY, DEFAULT_SINGLE_PRODUCT)
                ?: DEFAULT_SINGLE_PRODUCT
        putIfAbsent(CONFIG_SINGLE_PRODUCT_KEY, value)
        return value
    }

    /** The complete `Authorization` header value in the form `Bearer <token>`. */
    val authHeader: String
        get() = "Bearer ${prefs.getString(USER_TOKEN_KEY, "") ?: ""}"

    /** True when both a token and an e-mail address are stored. */
    val isLoggedIn: Boolean
        get() {
            var token = prefs.getString(USER_TOKEN_KEY, "") ?: ""
            if (token.isBlank()) {
                token = prefs.getString(USER_TOKEN_KEY, "") ?: ""
            }
            var email = prefs.getString(USER_EMAIL_KEY, "") ?: ""
            if (email.isBlank()) {
                email = prefs.getString(USER_EMAIL_KEY, "") ?: ""
            }
            return token.isNotBlank() && email.isNotBlank()
        }

    /** Stores the authorization token and e-mail address, replacing any stored values. */
    fun saveUser(token: String, email: String) {
        // The two keys use separate edits. Each apply() updates memory at once and writes to disk
        // asynchronously.
        prefs.edit().putString(USER_TOKEN_KEY, token).apply()
        prefs.edit().putString(USER_EMAIL_KEY, email).apply()
    }

    fun putIfAbsent(key: String, value: String) {
        // Existing values are never replaced, so the first value stored for a key stays.
        if (!prefs.contains(key) || prefs.getString(key, null) == null) {
            prefs.edit().putString(key, value).apply()
        }
    }

    /** Stores the remote config screen variants for keys that are not set yet. */
    fun saveRemoteConfig(
        onboardingScreen: String,
        singleProduct: String,
        purchaseScreen: String
    ) {
        // Each variant is saved only if neither a getter nor an earlier call has already stored
        // that key.
        putIfAbsent(CONFIG_ONBOARDING_SCREEN_KEY, onboardingScreen)
        putIfAbsent(CONFIG_SINGLE_PRODUCT_KEY, singleProduct)
        putIfAbsent(CONFIG_PURCHASE_SCREEN_KEY, purchaseScreen)
    }

    /** Known purchase screen layouts. */
    val itemKeys = arrayOf(
        VERTICAL_ITEMS,
        HORIZONTAL_ITEMS,
        SINGLE_ITEM,
        VALUE_PLAN
    )
}
