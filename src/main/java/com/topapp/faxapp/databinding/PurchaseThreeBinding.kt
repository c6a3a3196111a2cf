package com.topapp.faxapp.databinding

import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

/** View binding of layout/fragment_purchase_three.xml; PurchaseThreeFragment looks the views up. */
class PurchaseThreeBinding(
    val root: LinearLayout,
    val btnClose: ImageButton,
    val btnSubscribe: AppCompatTextView,
    val termsConditions: TextView,
)
