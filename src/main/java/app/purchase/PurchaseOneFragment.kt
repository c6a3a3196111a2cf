/*
 * Shows a purchase screen with three plan rows, a subscribe button, a close button and a terms
 * link, and keeps the row highlight in step with the product selected in the hosting
 * PurchaseActivity. onCreateView inflates the layout, checks that every required view exists and
 * builds the binding. onViewCreated then fills the three rows from the first three skuDetails
 * entries, wires the click handlers and passes the current selection to setSelectedOption. A row
 * click reaches onSelectedOptionCallback only when it names a different SKU, and onOptionSelected
 * repaints the rows so the matching one is shown selected and the other two are not.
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
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import app.billing.ProductDetails
import com.topapp.faxapp.R
import com.topapp.faxapp.databinding.PaymentOptionBinding
import com.topapp.faxapp.databinding.PurchaseOneBinding
import si.evlarix.faxapp.ui.purchase.PurchaseActivity

class PurchaseOneFragment : BasePurchaseFragment() {
    /**
     * Set only by onCreateView and null until then.
     */
    private var _binding: PurchaseOneBinding? = null
    /**
     * Non-null accessor over _binding, so reading it before onCreateView has built the binding
     * throws NullPointerException.
     */
    val binding get() = _binding!!

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with attachToRoot false, so the container only supplies layout params and the
        // fragment framework adds the view itself.
        val view = inflater.inflate(R.layout.fragment_purchase_one, container, false)

        // Each required view is looked up in turn, and the first one missing ends the method with
        // a NullPointerException naming its resource ID, so the layout must contain all nine IDs
        // checked below.
        val btnClose = view.findViewById<ImageButton>(R.id.btn_close)
        if (btnClose != null) {
            val btnSubscribe = view.findViewById<AppCompatTextView>(R.id.btn_subscribe)
            if (btnSubscribe != null) {
                val infinityIcon = view.findViewById<ImageView>(R.id.infinity_icon)
                if (infinityIcon != null) {
                    val paymentOptionOne = view.findViewById<View>(R.id.payment_option_one)
                    if (paymentOptionOne != null) {
                        // Each payment option view is wrapped in its own PaymentOptionBinding,
                        // which is what lets bindPlan, selectOption and deselectOption reach the
                        // row's title, subtitle, container, badge and radio icon.
                        val optionOneBinding = PaymentOptionBinding.bind(paymentOptionOne)
                        val paymentOptionThree = view.findViewById<View>(R.id.payment_option_three)
                        if (paymentOptionThree != null) {
                            val optionThreeBinding = PaymentOptionBinding.bind(paymentOptionThree)
                            val paymentOptionTwo = view.findViewById<View>(R.id.payment_option_two)
                            if (paymentOptionTwo != null) {
                                val optionTwoBinding = PaymentOptionBinding.bind(paymentOptionTwo)
                                val subTitle = view.findViewById<TextView>(R.id.purchase_subtitle)
                                if (subTitle != null) {
                                    val title = view.findViewById<TextView>(R.id.purchase_title)
                                    if (title != null) {
                                        val termsConditions = view.findViewById<TextView>(R.id.terms_conditions)
                                        if (termsConditions != null) {
                                            // The root is cast to LinearLayout, so a layout whose
                                            // root is another type fails here with
                                            // ClassCastException.
                                            _binding = PurchaseOneBinding(
                                                    view as LinearLayout,
                                                    btnClose,
                                                    btnSubscribe,
                                                    optionOneBinding,
                                                    optionThreeBinding,
                                                    optionTwoBinding,
                                                    termsConditions
                                            )
                                            return view
                                        } else {
                                            throw NullPointerException(
                                                    "Missing required view with ID: ".plus(
                                                            view.resources.getResourceName(
                                                                    R.id.terms_conditions
                                                            )
                                                    )
                                            )
                                        }
                                    } else {
                                        throw NullPointerException(
                                                "Missing required view with ID: ".plus(
                                                        view.resources.getResourceName(
                                                                R.id.purchase_title
                                                        )
                                                )
                                        )
                                    }
                                } else {
                                    throw NullPointerException(
                                            "Missing required view with ID: ".plus(
                                                    view.resources.getResourceName(
                                                            R.id.purchase_subtitle
                                                    )
                                            )
                                    )
                                }
                            } else {
                                throw NullPointerException(
                                        "Missing required view with ID: ".plus(
                                                view.resources.getResourceName(
                                                        R.id.payment_option_two
                                                )
                                        )
                                )
                            }
                        } else {
                            throw NullPointerException(
                                    "Missing required view with ID: ".plus(
                                            view.resources.getResourceName(
                                                    R.id.payment_option_three
                                            )
                                    )
                            )
                        }
                    } else {
                        throw NullPointerException(
                                "Missing required view with ID: ".plus(
                                        view.resources.getResourceName(R.id.payment_option_one
                                        )
                                )
                        )
                    }
                } else {
                    throw NullPointerException(
                            "Missing required view with ID: ".plus(
                                    view.resources.getResourceName(R.id.infinity_icon
                                    )
                            )
                    )
                }
            } else {
                throw NullPointerException(
                        "Missing required view with ID: ".plus(
                                view.resources.getResourceName(R.id.btn_subscribe
                                )
                        )
                )
            }
        } else {
            throw NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(R.id.btn_close)))
        }
    }

    override fun onViewCreated(mainView: View, savedInstanceState: Bundle?) {
        // Indexes 0, 1 and 2 are read without a size check, so skuDetails must hold at least three
        // entries or this indexing throws; entry 0 fills row one, entry 1 row two and entry 2 row
        // three.
        bindPlan(skuDetails[0], binding.paymentOptionOne)
        bindPlan(skuDetails[1], binding.paymentOptionTwo)
        bindPlan(skuDetails[2], binding.paymentOptionThree)

        // The close button wraps closeClickListener in a lambda that passes the clicked view on,
        // while the subscribe button takes subscribeClickListener itself.
        binding.btnClose.setOnClickListener {
            closeClickListener.onClick(it)
        }
        binding.btnSubscribe.setOnClickListener(subscribeClickListener);

        binding.termsConditions.setOnClickListener {
            openTermsApplication()
        }

        // requireActivity() must be a PurchaseActivity or the cast throws ClassCastException; when
        // the activity has no selected product, an empty string is passed to setSelectedOption.
        val currentSku: String = (requireActivity() as PurchaseActivity).selectedProduct?.skuId ?: ""
        setSelectedOption(currentSku)
    }

    /**
     * Compares the SKU with the first three skuDetails entries in order, and the first match marks
     * its row selected and the other two unselected; a SKU matching none leaves every row as it
     * was. Example: if optionSelected equals skuDetails[1].skuId, row two gets the selected
     * background and radio-on icon, and rows one and three get the unselected ones.
     */
    override fun onOptionSelected(optionSelected: String) {
        if (optionSelected == skuDetails[0].skuId) {
            selectOption(binding.paymentOptionOne)
            deselectOption(binding.paymentOptionTwo)
            deselectOption(binding.paymentOptionThree)
        } else if (optionSelected == skuDetails[1].skuId) {
            selectOption(binding.paymentOptionTwo)
            deselectOption(binding.paymentOptionOne)
            deselectOption(binding.paymentOptionThree)
        } else if (optionSelected == skuDetails[2].skuId) {
            selectOption(binding.paymentOptionThree)
            deselectOption(binding.paymentOptionOne)
            deselectOption(binding.paymentOptionTwo)
        }
    }

    /**
     * Fills one option row from a product and registers its click handler. The SKU ID is matched
     * by substring and the branches are tried in a fixed order, so the first hit wins: an ID
     * containing both "year" and "week" is treated as yearly. An ID matching none of the five
     * patterns gets an empty subtitle and an empty duration.
     */
    @SuppressLint("SetTextI18n")
    fun bindPlan(product: ProductDetails, option: PaymentOptionBinding) {
        val isYearly = product.skuId.contains("year")
        val isMonthly1 = product.skuId.contains("month1")
        val isWeekly = product.skuId.contains("week")
        val isMonthly3 = product.skuId.contains("month3")
        val isMonthly6 = product.skuId.contains("month6")

        val subTitle: String
        val planDuration: String
        if (isYearly) {
            subTitle = getString(R.string.Best_value)
            planDuration = getString(R.string.YEARLY)
        } else if (isMonthly1) {
            subTitle = getString(R.string.Our_most_popular_plan)
            planDuration = getString(R.string.MONTHLY)
        } else if (isWeekly) {
            subTitle = getString(R.string.Recommended_plan)
            planDuration = getString(R.string.WEEKLY)
        } else if (isMonthly3) {
            subTitle = getString(R.string.Our_most_popular_plan)
            planDuration = getString(R.string.THREE_MONTHS)
        } else if (isMonthly6) {
            subTitle = getString(R.string.Our_most_popular_plan)
            planDuration = getString(R.string.SIX_MONTHS)
        } else {
            subTitle = ""
            planDuration = ""
        }

        // set title
        val price = product.price
        // With a price the title reads "<price> / <duration>", and an empty price leaves just the
        // duration text.
        if (price.isNotEmpty()) {
            option.title.text = "$price / $planDuration"
        } else {
            option.title.text = planDuration
        }

        // set subtitle
        option.subtitle.text = subTitle

        // The selected SKU is read when the row is clicked, not when it is bound, so a click on
        // the row already selected does nothing, and any other row hands its own SKU to
        // onSelectedOptionCallback.
        option.container.setOnClickListener {
            val selectedSku: String? = (requireActivity() as PurchaseActivity).selectedProduct?.skuId

            if (selectedSku != product.skuId) {
                onSelectedOptionCallback(product.skuId)
            }
        }

        // The badge reflects the selection only at bind time, and onOptionSelected later repaints
        // the background and radio icon without touching it; INVISIBLE rather than GONE keeps the
        // badge's layout space.
        val selectedSkuId =
            (requireActivity() as PurchaseActivity).selectedProduct?.skuId

        if (product.skuId == selectedSkuId) {
            option.badge.visibility = View.VISIBLE
        } else {
            option.badge.visibility = View.INVISIBLE
        }
    }

    /**
     * Gives the row the selected background and the radio-on icon; requireContext() throws
     * IllegalStateException if the fragment is not attached.
     */
    fun selectOption(option: PaymentOptionBinding) {
        option.container.background =
            ContextCompat.getDrawable(
                    this.requireContext(),
                    R.drawable.payment_one_option_selected_bg
            )
        option.radioIcon.setImageDrawable(
                ContextCompat.getDrawable(
                        this.requireContext(),
                        R.drawable.ic_icon_radio_button_on_128dp
                )
        )
    }

    /**
     * Counterpart of selectOption that applies the unselected background and the radio-off icon;
     * onOptionSelected calls it for the two rows that did not match.
     */
    fun deselectOption(option: PaymentOptionBinding) {
        option.container.background =
            ContextCompat.getDrawable(
                    this.requireContext(),
                    R.drawable.payment_one_option_unselected_bg
            )
        option.radioIcon.setImageDrawable(
                ContextCompat.getDrawable(
                        this.requireContext(),
                        R.drawable.ic_icon_radio_button_off_128dp
                )
        )
    }
}
