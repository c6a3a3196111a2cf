/*
 * Shows a two-plan purchase screen, a yearly value plan and a monthly plan, both taken from the
 * skuDetails of BasePurchaseFragment. onCreateView inflates the layout, checks that each required
 * view exists, builds the binding and picks the two products. onViewCreated then fills both option
 * cards, preselects the yearly plan through setSelectedOption and attaches click listeners.
 * onOptionSelected restyles the cards and rewrites the select button text for the chosen plan.
 * binding, valueSku and monthlySku are all set in onCreateView and must be in place before any
 * other method runs.
 */
package app.purchase

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.databinding.FragmentPurchaseFourBinding
import app.databinding.PaymentOptionBinding
import app.login.ClickHandler
import app.settings.ActionClickListener
import app.ui.common.ButtonClickListener
import app.util.toPercent
import com.topapp.faxapp.R
import app.text.namesPeriod
import app.widget.SelectButtonBinding
import app.billing.ProductDetails
import androidx.core.content.ContextCompat

class PurchaseFourFragment : BasePurchaseFragment() {
    companion object {
        /**
         * Position given to OptionClickListener for the select button; the terms text uses 1
         * instead.
         */
        const val DEFAULT_POSITION = 0
    }

    /**
     * Null until onCreateView finishes binding; every later method dereferences it with !! and
     * relies on that having happened.
     */
    var binding: FragmentPurchaseFourBinding? = null

    /**
     * Product whose skuId matches namesPeriod("year"); reading it before onCreateView assigns it
     * throws UninitializedPropertyAccessException.
     */
    lateinit var valueSku: ProductDetails

    /**
     * Counterpart chosen with namesPeriod("month"), also assigned in onCreateView.
     */
    lateinit var monthlySku: ProductDetails

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_purchase_four, container, false)

        // Bind the layout's views; a missing required view fails with its resource name
        var missingId = R.id.btn_close
        // Each lookup first records its id in missingId, so any return@bindViews leaves this block
        // and falls through to the throw below, which names that id. Views that are only checked
        // for presence are not kept.
        run bindViews@{
            val closeButton = rootView.findViewById<View>(R.id.btn_close) as ImageButton? ?: return@bindViews
            missingId = R.id.ic_fifth_line
            if (rootView.findViewById<View>(R.id.ic_fifth_line) as ImageView? == null) return@bindViews
            missingId = R.id.ic_first_line
            if (rootView.findViewById<View>(R.id.ic_first_line) as ImageView? == null) return@bindViews
            missingId = R.id.ic_fourth_line
            if (rootView.findViewById<View>(R.id.ic_fourth_line) as ImageView? == null) return@bindViews
            missingId = R.id.ic_second_line
            if (rootView.findViewById<View>(R.id.ic_second_line) as ImageView? == null) return@bindViews
            missingId = R.id.ic_third_line
            if (rootView.findViewById<View>(R.id.ic_third_line) as ImageView? == null) return@bindViews
            missingId = R.id.main_subtitle
            if (rootView.findViewById<View>(R.id.main_subtitle) as TextView? == null) return@bindViews
            missingId = R.id.main_title
            if (rootView.findViewById<View>(R.id.main_title) as TextView? == null) return@bindViews
            missingId = R.id.payment_fifth_item_text
            if (rootView.findViewById<View>(R.id.payment_fifth_item_text) as TextView? == null) return@bindViews
            missingId = R.id.payment_first_item_text
            if (rootView.findViewById<View>(R.id.payment_first_item_text) as TextView? == null) return@bindViews
            missingId = R.id.payment_fourth_item_text
            if (rootView.findViewById<View>(R.id.payment_fourth_item_text) as TextView? == null) return@bindViews
            missingId = R.id.payment_option_one
            val paymentOptionOneView = rootView.findViewById<View>(R.id.payment_option_one) ?: return@bindViews
            val paymentOptionOne = PaymentOptionBinding.bind(paymentOptionOneView)
            missingId = R.id.payment_option_two
            val paymentOptionTwoView = rootView.findViewById<View>(R.id.payment_option_two) ?: return@bindViews
            val paymentOptionTwo = PaymentOptionBinding.bind(paymentOptionTwoView)
            missingId = R.id.payment_second_item_text
            if (rootView.findViewById<View>(R.id.payment_second_item_text) as TextView? == null) return@bindViews
            missingId = R.id.payment_third_item_text
            if (rootView.findViewById<View>(R.id.payment_third_item_text) as TextView? == null) return@bindViews
            missingId = R.id.select_btn
            val selectButtonView = rootView.findViewById<View>(R.id.select_btn) ?: return@bindViews
            // The select button's title and subtitle are looked up inside this card, with their
            // own missing-id tracking and error message.
            val selectButtonCard = selectButtonView as CardView
            var selectButtonMissingId = R.id.button_subtitle
            val buttonSubtitle = selectButtonView.findViewById<View>(R.id.button_subtitle) as TextView?
            if (buttonSubtitle != null) {
                selectButtonMissingId = R.id.button_title
                val buttonTitle = selectButtonView.findViewById<View>(R.id.button_title) as TextView?
                if (buttonTitle != null) {
                    val selectButton =
                        SelectButtonBinding(selectButtonCard, selectButtonCard, buttonSubtitle, buttonTitle)
                    missingId = R.id.small_text_explanation
                    if (rootView.findViewById<View>(R.id.small_text_explanation) as TextView? == null) return@bindViews
                    missingId = R.id.termsConditions
                    val termsConditions = rootView.findViewById<View>(R.id.termsConditions) as TextView? ?: return@bindViews
                    missingId = R.id.title_divider
                    if (rootView.findViewById<View>(R.id.title_divider) == null) return@bindViews

                    // Only the root, close button, both payment options, the select button and the
                    // terms text are kept; the cast fails if the layout root is not a
                    // LinearLayout.
                    binding = FragmentPurchaseFourBinding(
                        rootView as LinearLayout, closeButton, paymentOptionOne,
                        paymentOptionTwo, selectButton, termsConditions
                    )

                    // first throws NoSuchElementException when nothing matches, so skuDetails must
                    // already hold both a monthly and a yearly product.
                    monthlySku = skuDetails.first { it.skuId.namesPeriod("month") }
                    valueSku = skuDetails.first { it.skuId.namesPeriod("year") }

                    return binding!!.root
                }
            }
            // Reached only when a view inside the select button is missing; the name is resolved
            // from that view's resources.
            throw NullPointerException(
                "Missing required view with ID: " +
                        selectButtonView.resources.getResourceName(selectButtonMissingId)
            )
        }
        // Reached from any return@bindViews, naming whatever id missingId held at that point.
        throw NullPointerException(
            "Missing required view with ID: " + rootView.resources.getResourceName(missingId)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        //Set the value and the other plans details
        binding!!.paymentOptionOne.mostPopularBanner.visibility = View.VISIBLE
        val mostPopularBanner = binding!!.paymentOptionOne.mostPopularBanner
        // A zero yearly price hides the banner. Otherwise the yearly price is taken as a
        // percentage of twelve monthly prices: 60,000,000 micros yearly against 10,000,000 monthly
        // gives 60 / 120 * 100 = 50.0, which goes through toPercent before 100 is subtracted and
        // "%*" is appended.
        if (valueSku.priceMicros != 0L) {
            mostPopularBanner.text =
                "${((valueSku.priceMicros.toDouble() / (monthlySku.priceMicros * 12.0)) * 100).toPercent() - 100}%*"
        } else {
            mostPopularBanner.visibility = View.INVISIBLE
        }

        binding!!.paymentOptionOne.title.text = getString(R.string.Value_Plan)
        // With an empty price string only the period label is shown.
        binding!!.paymentOptionOne.price.text = if (valueSku.price.isNotEmpty()) {
            "${valueSku.price} / ${getPeriodLabel(valueSku)}"
        } else {
            getPeriodLabel(valueSku)
        }

        binding!!.paymentOptionTwo.mostPopularBanner.visibility = View.GONE
        binding!!.paymentOptionTwo.title.text = getString(R.string.Monthly_Plan)
        binding!!.paymentOptionTwo.price.text = if (monthlySku.price.isNotEmpty()) {
            "${monthlySku.price} / ${getPeriodLabel(monthlySku)}"
        } else {
            getPeriodLabel(monthlySku)
        }

        // The yearly plan is the initial selection.
        setSelectedOption(valueSku.skuId)


        // The select button, close button, both option cards and the terms text each get their own
        // listener, built with this fragment and a fixed integer.
        binding!!.selectButton.card.setOnClickListener(OptionClickListener(this, DEFAULT_POSITION))
        binding!!.closeButton.setOnClickListener(ButtonClickListener(11, this))
        binding!!.paymentOptionTwo.container.setOnClickListener(ClickHandler(9, this))
        binding!!.paymentOptionOne.container.setOnClickListener(ActionClickListener(5, this))
        binding!!.termsConditions.setOnClickListener(OptionClickListener(this, 1))
    }


    override fun onOptionSelected(optionSelected: String) {
        // Only an exact match with the yearly skuId selects the first card; any other id,
        // including an unknown one, selects the monthly card.
        if (optionSelected == valueSku.skuId) {
            updateSelectButton(valueSku)
            setOptionSelected(binding!!.paymentOptionOne)
            setOptionUnselected(binding!!.paymentOptionTwo)
        } else {
            updateSelectButton(monthlySku)
            setOptionSelected(binding!!.paymentOptionTwo)
            setOptionUnselected(binding!!.paymentOptionOne)
        }
    }

    /**
     * Marks a card as chosen: selected background, white title and price, radio-on icon. It calls
     * requireContext, so the fragment must be attached.
     */
    fun setOptionSelected(option: PaymentOptionBinding) {
        option.background.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.payment_four_option_selected_bg)
        option.title.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        option.price.setTextColor(ContextCompat.getColor(requireContext(), R.color.white))
        option.icon.setImageDrawable(ContextCompat.getDrawable(requireContext(),
                R.drawable.ic_icon_radio_button_on_white_128dp))
    }

    /**
     * Returns a card to the unselected background, the primary_text_color_variable color and the
     * radio-off icon.
     */
    fun setOptionUnselected(option: PaymentOptionBinding) {
        option.background.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.payment_four_option_unselected_bg)
        option.title.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_text_color_variable))
        option.price.setTextColor(ContextCompat.getColor(requireContext(), R.color.primary_text_color_variable))
        option.icon.setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.ic_icon_radio_button_off_128dp))
    }

    /**
     * Branches are tried in order and the first matching namesPeriod call wins, so a skuId
     * matching several keys gets the earlier label; no match gives an empty label.
     */
    fun getPeriodLabel(productDetail: ProductDetails): String {
        return when {
            productDetail.skuId.namesPeriod("year") -> getString(R.string.YEARLY)
            productDetail.skuId.namesPeriod("month1") -> getString(R.string.MONTHLY)
            productDetail.skuId.namesPeriod("week") -> getString(R.string.WEEKLY)
            productDetail.skuId.namesPeriod("month3") -> getString(R.string.THREE_MONTHS)
            productDetail.skuId.namesPeriod("month6") -> getString(R.string.SIX_MONTHS)
            else -> ""
        }
    }

    @SuppressLint("SetTextI18n")
    fun updateSelectButton(details: ProductDetails) {
        // The wording follows the skuId: any product other than the yearly one gets the monthly
        // text.
        binding!!.selectButton.buttonTitle.text = if (details.skuId == valueSku.skuId) {
            getString(R.string.start_yearly_plan)
        } else {
            getString(R.string.start_monthly_plan)
        }


        // The subtitle reads price, " / ", period label, e.g. "9.99" with a skuId matching
        // "month1" gives "9.99 / " plus the MONTHLY string; an empty price clears it.
        binding!!.selectButton.buttonSubtitle.text =  if(details.price.isNotEmpty()){
            "${details.price} / ${getPeriodLabel(details)}"
        } else{
            ""
        }
    }
}
