package com.topapp.faxapp.databinding

import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/** View binding of layout/fragment_purchase_one.xml; PurchaseOneFragment looks the views up. */
class PurchaseOneBinding(
    val root: LinearLayout,
    val btnClose: ImageButton,
    val btnSubscribe: AppCompatTextView,
    val paymentOptionOne: PaymentOptionBinding,
    val paymentOptionThree: PaymentOptionBinding,
    val paymentOptionTwo: PaymentOptionBinding,
    val termsConditions: TextView,
)
