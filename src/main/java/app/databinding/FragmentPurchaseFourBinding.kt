package app.databinding

import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import app.widget.SelectButtonBinding

/** View binding of layout/fragment_purchase_four.xml; PurchaseFourFragment looks the views up. */
class FragmentPurchaseFourBinding(
    val root: LinearLayout,
    val closeButton: ImageButton,
    val paymentOptionOne: PaymentOptionBinding,
    val paymentOptionTwo: PaymentOptionBinding,
    val selectButton: SelectButtonBinding,
    val termsConditions: TextView,
)
