/*
 * Checks PurchaseActivity's paywall screens against a local BackendServer and the billing
 * TestStore. setUp resets the store and preferences, starts the server and points the app at it
 * through faxapp.api.url. Tests fill the store with three subscriptions, open a screen by name
 * through the intent extra and click its subscribe control. Outcomes are read from the store's
 * purchases, whether the activity is finishing, the intents it started, and the server's user
 * record, fetched over plain HttpURLConnection by the helpers at the end.
 */
package si.evlarix.faxapp.ui.purchase

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.flow.AppPrefs
import app.purchase.PurchaseFourFragment
import app.purchase.PurchaseOneFragment
import app.purchase.PurchaseThreeFragment
import app.purchase.PurchaseTwoFragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.TestStore
import com.android.billingclient.api.ProductDetails
import com.topapp.faxapp.R
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.BackendServer
import si.evlarix.faxapp.ui.login.RegisterActivity
import si.evlarix.faxapp.idleUntil

/** The paywall loads the store's plans, marks the chosen one and buys it through billing. */
@RunWith(RobolectricTestRunner::class)
class PurchaseActivityTest {
    /**
     * The server's port, kept so call() can reach it directly.
     */
    private var port = 0

    @Before
    fun setUp() {
        TestStore.reset()
        AppPrefs.prefs.edit().clear().commit()
        // start() returns the port in use; the same value goes into the app's base URL and into
        // call()'s URLs.
        port = BackendServer.start()
        System.setProperty("faxapp.api.url", "http://localhost:$port/")
    }

    @After
    fun tearDown() = BackendServer.stop()

    @Test
    fun signedInUserBuysTheMarkedPlanAndTheServerLinksIt() {
        val token = register("buyer@fax.test")
        AppPrefs.saveUser(token, "buyer@fax.test")
        addStoreProducts()
        // Left unset in the screens test, where subscribing ends without a purchase.
        TestStore.completePurchases = true
        val activity = open("verticalItems")
        val fragment = activity.supportFragmentManager.fragments.single() as PurchaseOneFragment
        // The plans show in a fixed order although addStoreProducts adds year, week, month; option
        // three is the yearly plan.
        val yearly = fragment.binding.paymentOptionThree
        assertEquals("€39.99 / YEARLY", yearly.title.text.toString())

        yearly.container.performClick()
        assertEquals("subscription_year_0", activity.selectedProduct?.productId)
        // createdFromResId shows which drawable the radio icon was loaded from, here the "on" one
        // for the chosen plan.
        assertEquals(R.drawable.ic_icon_radio_button_on_128dp, shadowOf(yearly.radioIcon.drawable).createdFromResId)

        fragment.binding.btnSubscribe.performClick()
        idleUntil { activity.isFinishing }
        val user = get("user", token)
        // The server's record nests the linked product under subscription.package.sku.
        assertEquals("subscription_year_0", user.getJSONObject("subscription").getJSONObject("package").getString("sku"))
    }

    @Test
    fun eachScreenShowsThePlansAndAnUnpaidSubscribeBuysNothing() {
        addStoreProducts()
        // Texts each screen must show, checked as a subset of every TextView text in the window;
        // they agree with the prices, e.g. 39.99 / 12 = 3.33 and 1 − 39.99 / (12 × 9.99) ≈ 67%.
        val expected = mapOf(
            "verticalItems" to listOf("€4.99 / WEEKLY", "€9.99 / MONTHLY", "€39.99 / YEARLY"),
            "horizontalItems" to listOf("Save 56%", "Save 85%", "*3.33/mo"),
            "singleItem" to emptyList(),
            "valuePlan" to listOf("€39.99 / YEARLY", "€9.99 / MONTHLY", "-67%*"),
        )
        val screens = mapOf(
            "verticalItems" to PurchaseOneFragment::class.java, "horizontalItems" to PurchaseTwoFragment::class.java,
            "singleItem" to PurchaseThreeFragment::class.java, "valuePlan" to PurchaseFourFragment::class.java,
        )
        for ((name, texts) in expected) {
            val activity = open(name)
            val fragment = activity.supportFragmentManager.fragments.single()
            assertEquals(screens[name], fragment.javaClass)
            assertTrue(name, texts(activity.window.decorView).containsAll(texts))

            // Each screen exposes its subscribe control differently; PurchaseTwoFragment's is
            // found by the btn_subscribe ID.
            val subscribe = when (fragment) {
                is PurchaseOneFragment -> fragment.binding.btnSubscribe
                is PurchaseThreeFragment -> fragment.binding.btnSubscribe
                is PurchaseFourFragment -> fragment.binding!!.selectButton.card
                else -> fragment.requireView().findViewById<View>(R.id.btn_subscribe)!!
            }
            subscribe.performClick()
            idleUntil { true }
            // With no user and no completed purchase, the store stays empty, the activity stays
            // open and nothing else is started.
            assertTrue(TestStore.purchases.isEmpty())
            assertFalse(activity.isFinishing)
            assertEquals(null, shadowOf(activity).nextStartedActivity)
        }
    }

    @Test
    fun failedLoadShowsTheFallbackPlansWhichCannotBeBought() {
        addStoreProducts()
        // Only create() runs at first, and the looper runs one task at a time until the billing
        // client is ready; endConnection then cuts it off before the product query is answered.
        val controller = Robolectric.buildActivity(PurchaseActivity::class.java, screen("verticalItems")).create()
        val client = controller.get().billingManager.billingClient
        while (!client.isReady) shadowOf(Looper.getMainLooper()).runOneTask()
        // The store goes away before it answers the product query.
        client.endConnection()
        val activity = controller.start().resume().visible().get()
        idleUntil { activity.supportFragmentManager.fragments.isNotEmpty() }

        // Without the store's answer, skuDetails holds the built-in plans in week, month, year
        // order.
        assertEquals(listOf("subscription_week_0", "subscription_month1_0", "subscription_year_0"),
            activity.skuDetails.map { it.productId })
        val fragment = activity.supportFragmentManager.fragments.single() as PurchaseOneFragment
        // The fallback title carries the period but no price.
        assertEquals("MONTHLY", fragment.binding.paymentOptionTwo.title.text.toString())
        fragment.binding.btnSubscribe.performClick()
        // Subscribing to a fallback plan shows a message dialog and buys nothing.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("MessageDialogFragment.Tag") != null }
        assertTrue(TestStore.purchases.isEmpty())
    }

    @Test
    fun signedOutBuyerIsSentToRegistration() {
        addStoreProducts()
        TestStore.completePurchases = true
        val activity = open("valuePlan")
        val fragment = activity.supportFragmentManager.fragments.single() as PurchaseFourFragment
        fragment.binding!!.selectButton.card.performClick()
        idleUntil { activity.isFinishing }

        // A signed-out buyer's purchase is completed and acknowledged in the store, and then
        // RegisterActivity is started; the valuePlan button buys the yearly plan.
        assertEquals(RegisterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(TestStore.purchases.single().isAcknowledged)
        assertEquals("subscription_year_0", TestStore.purchases.single().products[0])
    }

    private fun screen(name: String) =
        Intent().putExtra(PurchaseActivity.PurchaseScreenName, name)

    private fun open(name: String): PurchaseActivity {
        // setup() creates, starts, resumes and shows the activity, and the wait lets the chosen
        // screen's fragment be added.
        val activity = Robolectric.buildActivity(PurchaseActivity::class.java, screen(name)).setup().get()
        idleUntil { activity.supportFragmentManager.fragments.isNotEmpty() }
        return activity
    }

    /** The store's three subscriptions, in no particular order. */
    private fun addStoreProducts() {
        // Each product gets one base offer with a single pricing phase; micros are the price in
        // millionths, e.g. 39.99 → 39 990 000.
        for ((id, price, micros) in listOf(
            Triple("subscription_year_0", "€39.99", 39_990_000L),
            Triple("subscription_week_0", "€4.99", 4_990_000L),
            Triple("subscription_month1_0", "€9.99", 9_990_000L),
        )) {
            val phase = ProductDetails.PricingPhase(price, micros, "EUR", "P1M", 0, 1)
            val offer = ProductDetails.SubscriptionOfferDetails("base", null, "offer-$id", emptyList(),
                ProductDetails.PricingPhases(listOf(phase)))
            TestStore.products.add(ProductDetails(id, BillingClient.ProductType.SUBS, id, id, "", listOf(offer)))
        }
    }

    /**
     * Collects texts depth-first; subclasses of TextView such as buttons count too, and other leaf
     * views add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Runs the main looper until [done], giving the server's answers time to come back. */

    private fun register(email: String): String =
        call("auth/register", null, JSONObject().put("username", email).put("password", "secret1")).getString("token")

    private fun get(path: String, token: String) = call(path, token, null)

    /**
     * Sends a POST with the JSON body when one is given, otherwise a GET, with the token as a
     * Bearer Authorization header. Reading responseCode sends the request, and inputStream throws
     * an IOException on an error status, so a failed call fails the test.
     */
    private fun call(path: String, token: String?, body: JSONObject?): JSONObject {
        val connection = URL("http://localhost:$port/$path").openConnection() as HttpURLConnection
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        if (body != null) {
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        assertNotNull(connection.responseCode)
        return JSONObject(connection.inputStream.bufferedReader().readText())
    }
}
