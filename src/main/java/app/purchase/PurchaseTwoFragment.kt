/*
 * Shows three subscription plans as option cards, filled from the first three entries of
 * skuDetails, and marks whichever one is chosen. onViewCreated finds the weekly plan first,
 * because bindPaymentOption measures each other plan's saving against it. It then fills each card
 * with a period title, a saving label, a monthly price for yearly plans and a badge, and wires the
 * buttons. onOptionSelected highlights the card whose product ID matches and resets the other two.
 * Every method after onCreateView reads binding with !!, so they need the view to exist.
 */
package app.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.attachments.ClickHandler as ProductClickHandler
import app.billing.ProductDetails
import app.databinding.FragmentPurchaseTwoBinding
import app.databinding.PaymentOptionBinding
import app.login.ClickHandler
import app.settings.NavigationClickListener
import app.ui.common.ButtonClickListener
import com.topapp.faxapp.R
import si.evlarix.faxapp.ui.purchase.PurchaseActivity
import kotlin.math.abs
import kotlin.math.pow
import kotlin.math.roundToInt

class PurchaseTwoFragment : BasePurchaseFragment() {

    /**
     * Set in onCreateView and null before that, so the !! reads elsewhere throw if they run before
     * the view is created.
     */
    private var binding: FragmentPurchaseTwoBinding? = null
    /**
     * The weekly plan, used as the reference price when computing how much the other plans save.
     */
    private var weeklyPlan: ProductDetails? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val viewBinding = FragmentPurchaseTwoBinding.inflate(inflater, container, false)
        binding = viewBinding
        return viewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This must run before the cards are bound, because bindPaymentOption reads weeklyPlan. It
        // takes the first product whose sku contains "week", and is null if none does, which hides
        // every saving label.
        weeklyPlan = skuDetails.find { productDetails -> productDetails.sku?.contains("week") == true }

        /**
         * Fill out the option views with right information.
         */
        bindPaymentOption(skuDetails[0], binding!!.paymentOptionOne)
        // Indexes 0 to 2 map to cards one to three. With fewer than three products this throws
        // IndexOutOfBoundsException, and any product past index 2 gets no card.
        bindPaymentOption(skuDetails[1], binding!!.paymentOptionTwo)
        bindPaymentOption(skuDetails[2], binding!!.paymentOptionThree)

        binding!!.btnReject.setOnClickListener(NavigationClickListener(6, this))
        binding!!.btnSubscribe.setOnClickListener(
            ButtonClickListener(
                13,
                this
            )
        )
        binding!!.termsExplanation.setOnClickListener(
            ClickHandler(
                12,
                this
            )
        )

        // The activity's chosen product. With none chosen, an empty string is passed.
        val selectedPlan = (requireActivity() as PurchaseActivity).selectedProduct
        setSelectedOption(selectedPlan?.sku ?: "")
    }

    /** React to SKU selection. */
    override fun onOptionSelected(optionSelected: String) {
        // Branches are tried in order, so if two products share a sku the first card wins. A
        // string matching no sku changes no card.
        when (optionSelected) {
            skuDetails[0].sku -> {
                selectOption(binding!!.paymentOptionOne)
                deselectOption(binding!!.paymentOptionTwo)
                deselectOption(binding!!.paymentOptionThree)
            }
            skuDetails[1].sku -> {
                selectOption(binding!!.paymentOptionTwo)
                deselectOption(binding!!.paymentOptionOne)
                deselectOption(binding!!.paymentOptionThree)
            }
            skuDetails[2].sku -> {
                selectOption(binding!!.paymentOptionThree)
                deselectOption(binding!!.paymentOptionOne)
                deselectOption(binding!!.paymentOptionTwo)
            }
        }
    }

    /**
     * Associate a payment option binding with a given product's information.
     */
    private fun bindPaymentOption(details: ProductDetails, optionBinding: PaymentOptionBinding) {
        val isYearlySubscription = details.sku?.contains("year") == true
        val title: String
        val perPeriod: String
        // The order of the checks matters. "year" is checked first, and "month1" also matches a
        // sku such as "month12", so that sku would show as monthly. A sku matching no pattern gets
        // blank title and period text.
        when {
            isYearlySubscription -> {
                title = getString(R.string.YEARLY)
                perPeriod = getString(R.string.per_year)
            }
            details.sku?.contains("month1") == true -> {
                title = getString(R.string.MONTHLY)
                perPeriod = getString(R.string.per_month)
            }
            details.sku?.contains("week") == true -> {
                title = getString(R.string.WEEKLY)
                perPeriod = getString(R.string.per_week)
            }
            details.sku?.contains("month3") == true -> {
                title = getString(R.string.THREE_MONTHS)
                perPeriod = getString(R.string.per_three_months)
            }
            details.sku?.contains("month6") == true -> {
                title = getString(R.string.SIX_MONTHS)
                perPeriod = getString(R.string.per_six_months)
            }
            else -> {
                title = ""
                perPeriod = ""
            }
        }
        optionBinding.title.text = title
        optionBinding.perPeriod.text = perPeriod
        optionBinding.description.text = details.description
        val weeklyPlan = weeklyPlan
        val priceMicros = details.priceMicros
        val saveLabel = optionBinding.saveLabel
        // A saving is shown only when a weekly plan exists, this product is not equal to it, and
        // the price is non-zero. Otherwise the label goes INVISIBLE, so it keeps its space in the
        // layout.
        if ((weeklyPlan != null) && (details != weeklyPlan) && priceMicros != 0L) {
            // Every sku containing "month", including "month3" and "month6", is compared with 4.5
            // weekly prices. Any other sku is compared with 52 weekly prices.
            val priceRatio =
                if (details.sku?.contains("month") == true) {
                    priceMicros.toDouble() / (weeklyPlan.priceMicros * 4.5)
                } else {
                    priceMicros.toDouble() / (weeklyPlan.priceMicros * 52.0)
                }
            // For example, a weekly price of 2,000,000 micros and a yearly price of 52,000,000
            // give a ratio of 0.5, so 50 - 100 = -50. The label then reads "save 50%", because abs
            // drops the sign, and a dearer plan would show a positive percent the same way.
            val differenceBetweenOptions = priceRatio.times(100.0).roundToInt().minus(100)
            val percents = requireContext().getString(R.string.save) + " " + abs(differenceBetweenOptions) + "%"
            saveLabel.text = percents
        } else {
            saveLabel.visibility = View.INVISIBLE
        }

        if ((details.sku?.contains("year") == true) && (priceMicros != 0L)) {
            // The division by 12 happens on the Long first, so it truncates. For example,
            // 59,990,000 / 12 gives 4,999,166, which divided by a million is 4.999166. Rounding to
            // two places gives 5.0, shown as "*5.00" followed by the per-month suffix.
            val monthlyYearlyCost = (priceMicros / 12 / 1000000.toDouble())
            val factor = 10.0.pow(2)
            val rounded = (monthlyYearlyCost * factor).roundToInt() / factor
            // String.format uses the default locale, so the decimal separator may be a comma.
            val costPerPeriod = "*" + String.format("%.2f", rounded) + requireContext().getString(R.string.mo_)
            optionBinding.monthlyPrice.text = costPerPeriod
        }

        // The badge is only ever made visible here and is never hidden, using equals against the
        // activity's product.
        if (details == (requireActivity() as PurchaseActivity).selectedProduct) {
            optionBinding.badge.visibility = View.VISIBLE
        }

        // Tapping a card hands this fragment and the card's product to the click handler.
        optionBinding.root.setOnClickListener(
            ProductClickHandler(this, 1, details)
        )
    }

    /**
     * Visually mark [optionBinding] as selected.
     */
    private fun selectOption(optionBinding: PaymentOptionBinding) {
        optionBinding.root.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.payment_two_option_selected_bg
            )
        optionBinding.title.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.purchase_two_option_title_bg_selected
            )
        optionBinding.title.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.white
            )
        )
    }

    /**
     * Visually mark [optionBinding] as unselected.
     */
    private fun deselectOption(optionBinding: PaymentOptionBinding) {
        // Undoes the background, title background and title colour that selectOption sets.
        optionBinding.root.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.payment_two_option_unselected_bg
            )
        optionBinding.title.background =
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.purchase_two_option_title_bg_unselected
            )
        optionBinding.title.setTextColor(
            ContextCompat.getColor(
                requireContext(),
                R.color.primary_text_color_variable
            )
        )
    }

    companion object {

        const val DEFAULT_POSITION = 0
    }
}
