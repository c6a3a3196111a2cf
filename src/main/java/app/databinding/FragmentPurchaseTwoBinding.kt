/*
 * Inflates the purchase screen with three plan cards and binds all its views in one pass, wrapping
 * each card through PaymentOptionBinding.bind.
 */
package app.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.topapp.faxapp.R

/** View binding of layout/fragment_purchase_two.xml. */
class FragmentPurchaseTwoBinding(
    val root: LinearLayout,
    val btnReject: ImageButton,
    val btnSubscribe: TextView,
    val paymentOptionOne: PaymentOptionBinding,
    val paymentOptionThree: PaymentOptionBinding,
    val paymentOptionTwo: PaymentOptionBinding,
    val termsExplanation: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentPurchaseTwoBinding {
            // The cast expects the layout's own root: with attachToParent true,
            // LayoutInflater.inflate returns parent instead.
            val root = inflater.inflate(R.layout.fragment_purchase_two, parent, attachToParent) as LinearLayout
            // The arguments follow the constructor order, where paymentOptionThree comes before
            // paymentOptionTwo; the cards share one type, so a swap still compiles and binds the
            // wrong card, and a missing id throws at its !!.
            return FragmentPurchaseTwoBinding(
                root,
                root.findViewById<ImageButton>(R.id.btn_reject)!!,
                root.findViewById<TextView>(R.id.btn_subscribe)!!,
                PaymentOptionBinding.bind(root.findViewById<View>(R.id.payment_option_one)!!),
                PaymentOptionBinding.bind(root.findViewById<View>(R.id.payment_option_three)!!),
                PaymentOptionBinding.bind(root.findViewById<View>(R.id.payment_option_two)!!),
                root.findViewById<TextView>(R.id.terms_explanation)!!,
            )
        }
    }
}
