/*
 * Shows a single-offer purchase screen with a close button, a subscribe button and a terms link,
 * and chooses the selected product from a stored preference instead of from option rows.
 * onCreateView inflates the layout, confirms that fifteen views exist and keeps four references,
 * the root among them, in the binding. onViewCreated wires the three click handlers, then picks
 * the first skuDetails entry whose ID contains the stored period and passes it to
 * setSelectedOption. onOptionSelected has no body, so a selection brings no visual change in this
 * fragment.
 */
package app.purchase

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.flow.AppPrefs
import com.topapp.faxapp.R
import com.topapp.faxapp.databinding.PurchaseThreeBinding

class PurchaseThreeFragment : BasePurchaseFragment() {
    /**
     * Set only by onCreateView and null until then.
     */
    private var _binding: PurchaseThreeBinding? = null
    /**
     * Throws NullPointerException if read before onCreateView has assigned _binding.
     */
    val binding get() = _binding!!

    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // attachToRoot is false, so the fragment framework, not inflate, adds the view to the
        // container.
        val view = inflater.inflate(R.layout.fragment_purchase_three, container, false)

        // Each of fifteen required IDs is checked in turn, and the first one missing throws a
        // NullPointerException naming that resource, so the order of checks decides which ID is
        // reported.
        val btnClose = view.findViewById<ImageButton>(R.id.btn_close)
        if (btnClose != null) {
            val btnSubscribe = view.findViewById<AppCompatTextView>(R.id.btn_subscribe)
            if (btnSubscribe != null) {
                // These twelve checks only confirm that the line icons, the infinity icon, the
                // five item texts and the title are in the layout; this fragment keeps no
                // reference to them.
                if (view.findViewById<ImageView>(R.id.ic_fifth_line) != null) {
                    if (view.findViewById<ImageView>(R.id.ic_first_line) != null) {
                        if (view.findViewById<ImageView>(R.id.ic_fourth_line) != null) {
                            if (view.findViewById<ImageView>(R.id.ic_second_line) != null) {
                                if (view.findViewById<ImageView>(R.id.ic_third_line) != null) {
                                    if (view.findViewById<ImageView>(R.id.infinity_icon) != null) {
                                        if (view.findViewById<TextView>(R.id.payment_fifth_item_text) != null) {
                                            if (view.findViewById<TextView>(R.id.payment_first_item_text) != null) {
                                                if (view.findViewById<TextView>(R.id.payment_fourth_item_text) != null) {
                                                    if (view.findViewById<TextView>(R.id.payment_second_item_text) != null) {
                                                        if (view.findViewById<TextView>(R.id.payment_third_item_text) != null) {
                                                            if (view.findViewById<TextView>(R.id.purchase_title) != null) {
                                                                // This layout uses the camelCase ID termsConditions,
                                                                // unlike terms_conditions in the PurchaseOneFragment
                                                                // layout, so each layout must keep the ID its
                                                                // fragment looks up.
                                                                val termsConditions = view.findViewById<TextView>(R.id.termsConditions)
                                                                if (termsConditions != null) {
                                                                    // Cast to LinearLayout, so a different root type
                                                                    // throws ClassCastException here.
                                                                    _binding = PurchaseThreeBinding(
                                                                            view as LinearLayout,
                                                                            btnClose,
                                                                            btnSubscribe,
                                                                            termsConditions
                                                                    )
                                                                    return view
                                                                } else {
                                                                    throw NullPointerException(
                                                                            "Missing required view with ID: ".plus(
                                                                                    view.resources.getResourceName(
                                                                                            R.id.termsConditions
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
                                                                                    R.id.payment_third_item_text
                                                                            )
                                                                    )
                                                            )
                                                        }
                                                    } else {
                                                        throw NullPointerException(
                                                                "Missing required view with ID: ".plus(
                                                                        view.resources.getResourceName(
                                                                                R.id.payment_second_item_text
                                                                        )
                                                                )
                                                        )
                                                    }
                                                } else {
                                                    throw NullPointerException(
                                                            "Missing required view with ID: ".plus(
                                                                    view.resources.getResourceName(
                                                                            R.id.payment_fourth_item_text
                                                                    )
                                                            )
                                                    )
                                                }
                                            } else {
                                                throw NullPointerException(
                                                        "Missing required view with ID: ".plus(
                                                                view.resources.getResourceName(
                                                                        R.id.payment_first_item_text
                                                                )
                                                        )
                                                )
                                            }
                                        } else {
                                            throw NullPointerException(
                                                    "Missing required view with ID: ".plus(
                                                            view.resources.getResourceName(
                                                                    R.id.payment_fifth_item_text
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
                                                    view.resources.getResourceName(R.id.ic_third_line
                                                    )
                                            )
                                    )
                                }
                            } else {
                                throw NullPointerException(
                                        "Missing required view with ID: ".plus(
                                                view.resources.getResourceName(R.id.ic_second_line
                                                )
                                        )
                                )
                            }
                        } else {
                            throw NullPointerException(
                                    "Missing required view with ID: ".plus(
                                            view.resources.getResourceName(R.id.ic_fourth_line
                                            )
                                    )
                            )
                        }
                    } else {
                        throw NullPointerException(
                                "Missing required view with ID: ".plus(
                                        view.resources.getResourceName(R.id.ic_first_line
                                        )
                                )
                        )
                    }
                } else {
                    throw NullPointerException(
                            "Missing required view with ID: ".plus(
                                    view.resources.getResourceName(R.id.ic_fifth_line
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
        // The close button wraps closeClickListener in a lambda that passes the clicked view on,
        // the subscribe button takes subscribeClickListener itself, and the terms link calls
        // openTermsApplication().
        binding.btnClose.setOnClickListener {
            closeClickListener.onClick(it)
        }

        binding.btnSubscribe.setOnClickListener(subscribeClickListener)

        binding.termsConditions.setOnClickListener {
            openTermsApplication()
        }

        // The stored preference is matched against three exact strings, and any other value skips
        // selection entirely because the when has no else branch.
        when (AppPrefs.getSingleProduct()) {
            "week" -> {
                // first throws NoSuchElementException when no skuDetails entry contains "week", so
                // a stored "week" needs a matching product in the list.
                val selectedSku = skuDetails.first {
                    it.skuId.contains(
                            "week"
                    )
                }.skuId
                // setSelectedOption receives the full SKU ID that was found, not the preference
                // string.
                setSelectedOption(selectedSku)
            }
            "year" -> {
                // Same lookup for "year": it throws when nothing matches, and list order decides
                // when several IDs contain it.
                val selectedSku = skuDetails.first {
                    it.skuId.contains(
                            "year"
                    )
                }.skuId
                setSelectedOption(selectedSku)
            }
            "month" -> {
                // "month" is a substring of "month1", "month3" and "month6" alike, so whichever
                // such ID comes first in skuDetails is chosen; for example, [a_month3, a_month1]
                // selects a_month3.
                val selectedSku = skuDetails.first {
                    it.skuId.contains(
                            "month"
                    )
                }.skuId
                setSelectedOption(selectedSku)
            }
        }
    }

    /**
     * Has no body, so a selection delivered here changes nothing in this fragment's views, unlike
     * the option rows that PurchaseOneFragment repaints.
     */
    override fun onOptionSelected(optionSelected: String) {

    }
}
