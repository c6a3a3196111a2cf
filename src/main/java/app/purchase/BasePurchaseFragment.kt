/*
 * Base class for paywall screens. It takes the product list from the hosting PurchaseActivity, or
 * three built-in defaults, and tracks which plan is chosen. It then starts the Google Play billing
 * flow for that plan. A plan is chosen through setSelectedOption, which stores the id and then
 * calls the subclass hook. startPurchase looks that id up in the billing manager's products and
 * buys the first subscription offer, with a PurchaseListener receiving the outcome. The host must
 * be a PurchaseActivity, because every cast to it throws otherwise.
 */
package app.purchase

import android.content.Intent
import android.os.Bundle
import android.view.View
import app.billing.ProductDetails
import app.ui.common.BaseFragment
import com.android.billingclient.api.BillingFlowParams
import si.evlarix.faxapp.ui.WebViewActivity
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

abstract class BasePurchaseFragment : BaseFragment() {

    /**
     * Assigned in onCreate, so reading it earlier throws because it is lateinit.
     */
    protected lateinit var skuDetails: List<ProductDetails>
    /**
     * Product id from the last setSelectedOption call; startPurchase matches it against productId.
     */
    private var selectedOption: String = ""

    /**
     * Final, so no subclass can skip loading skuDetails before its own setup.
     */
    final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        skuDetails = (requireActivity() as PurchaseActivity).skuDetails
        // Fall back to the default products when none have been loaded yet
        if (skuDetails.isEmpty()) {
            // These defaults only feed getSkuDetails. startPurchase looks the option up in
            // billingManager.productDetails instead.
            skuDetails = ArrayList<ProductDetails>().apply {
                add(ProductDetails(10L, "subscription_week_0"))
                add(ProductDetails(20L, "subscription_month1_0"))
                add(ProductDetails(50L, "subscription_year_0"))
            }
        }
    }

    /**
     * Runs after selectedOption is updated, so the subclass can reflect the new choice.
     */
    abstract fun onOptionSelected(optionSelected: String)

    /** Close button: leaves the paywall. */
    val closeClickListener = View.OnClickListener { requireActivity().finish() }

    /** Subscribe button: buys the selected plan. */
    val subscribeClickListener = View.OnClickListener { startPurchase() }

    fun openTermsApplication() = openPrivacyPolicy()

    /** A tapped plan becomes the paywall's chosen product and is marked. */
    fun onSelectedOptionCallback(sku: String) {
        (requireActivity() as PurchaseActivity).selectedProduct = skuDetails.firstOrNull { it.skuId == sku }
        setSelectedOption(sku)
    }

    fun openPrivacyPolicy() {
        val context = requireContext()
        val intent = Intent(context, WebViewActivity::class.java)
        intent.putExtra("WebViewActivity.Url", "https://www.vendor.example/privacy/privacy.php")
        context.startActivity(intent)
    }

    fun startPurchase() {
        var activity = requireActivity() as PurchaseActivity
        val billingManager = activity.billingManager
        val callback = PurchaseListener(activity)
        // Installed before the lookup so both the early failures below and later purchase updates
        // go to this listener.
        billingManager.purchaseCallback = callback
        // Searches the billing manager's loaded products, not skuDetails. Code 0 is not
        // USER_CANCELED, so PurchaseListener reports and shows the failure.
        val productDetails = billingManager.productDetails.firstOrNull { it.productId == selectedOption }
        if (productDetails == null) {
            callback.onPurchaseFailed(0, "productId not found")
            return
        }
        // Only the first offer is used; a null offer list ends in the offerToken failure.
        val offerToken = productDetails.subscriptionOfferDetails?.get(0)?.offerToken
        if (offerToken == null) {
            callback.onPurchaseFailed(0, "offerToken not found")
            return
        }
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerToken)
            .build()
        val flowParams = BillingFlowParams.newBuilder()
            .setProductDetailsParamsList(ArrayList(listOf(productDetailsParams)))
            .build()
        // The result arrives later through purchaseCallback, not from this call.
        billingManager.billingClient.launchBillingFlow(activity, flowParams)
    }

    fun setSelectedOption(optionSelected: String) {
        this.selectedOption = optionSelected
        onOptionSelected(optionSelected)
    }
}
