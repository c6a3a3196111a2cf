/*
 * Inflates the paywall and, on a fresh start only, asks the billing manager for product details
 * through a SkuDetailsListener. handleSkuFetchFailure works on whatever is already in skuItems: it
 * marks the first plan whose id contains "month", picks a fragment by screen name and adds it when
 * a commit is allowed. showPurchaseError wraps a message dialog.
 */
package si.evlarix.faxapp.ui.purchase

import android.os.Bundle
import androidx.activity.viewModels
import app.billing.ProductDetails
import app.flow.AppPrefs
import app.purchase.PurchaseFourFragment
import app.purchase.PurchaseOneFragment
import app.purchase.PurchaseThreeFragment
import app.purchase.PurchaseTwoFragment
import app.purchase.PurchaseViewModel
import app.purchase.SkuDetailsListener
import app.ui.common.BaseActivity
import com.topapp.faxapp.R
import com.topapp.faxapp.databinding.ActivityPurchaseBinding

/**
 * The paywall. It loads the subscriptions from billing (or falls back to default products) and
 * shows them in the screen variant named by the intent extra [PurchaseScreenName] or, without it,
 * by the remote config.
 */
class PurchaseActivity : BaseActivity() {
    lateinit var binding: ActivityPurchaseBinding
    /**
     * This field holds the Lazy itself, not the view model. Callers read viewModel.value, which
     * creates the view model on first access.
     */
    val viewModel = viewModels<PurchaseViewModel>()

    /** The products, cheapest first; null until they are loaded. */
    var skuItems: List<ProductDetails>? = null
    /**
     * Products that are still null read as an empty list, so the month search below finds nothing
     * and no plan is chosen.
     */
    val skuDetails: List<ProductDetails> get() = skuItems ?: emptyList()

    /** The plan marked as chosen; loading the products starts it at the first monthly plan. */
    var selectedProduct: ProductDetails? = null
    var monthlyItem: ProductDetails? by ::selectedProduct

    override val isSplashScreen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPurchaseBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // A recreated activity gets its screen back from the fragment manager.
        if (savedInstanceState == null) {
            billingManager.queryProductDetails(SkuDetailsListener(this))
        }
    }

    companion object {
        const val PurchaseScreenName = "PurchaseActivity.PurchaseScreenName"

        /** Shows the screen with the fallback products that TaskDispatcher put in skuItems. */
        @JvmStatic
        fun handleSkuFetchFailure(error: String, activity: PurchaseActivity) {
            // monthlyItem writes through to selectedProduct. For example, with ids premium.week
            // and premium.month, premium.month becomes the chosen plan.
            activity.monthlyItem = activity.skuDetails.firstOrNull { it.productId.contains("month") }
            val screenName = activity.intent.getStringExtra(PurchaseScreenName)
                ?: AppPrefs.getPurchaseScreen()
            // An unknown screen name returns from the whole method, so no fragment is ever added.
            val fragment = when (screenName) {
                "singleItem" -> PurchaseThreeFragment()
                "horizontalItems" -> PurchaseTwoFragment()
                "verticalItems" -> PurchaseOneFragment()
                "valuePlan" -> PurchaseFourFragment()
                else -> return
            }
            val fragmentManager = activity.supportFragmentManager
            // A commit after the state is saved would throw, so the fragment is skipped at that
            // point and also while the activity is closing.
            if (!fragmentManager.isStateSaved && !activity.isFinishing) {
                fragmentManager.beginTransaction()
                    .add(activity.binding.fragmentContainer.id, fragment, null)
                    .commit()
            }
        }

        @JvmStatic
        fun showPurchaseError(message: String, activity: PurchaseActivity) {
            activity.showMessageDialog(
                message,
                activity.getString(R.string.dialog_positive),
                activity.getString(R.string.error_title)
            )
        }
    }
}
