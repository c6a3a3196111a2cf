/*
 * Binds a plan row that is already inflated by finding its four child views by id. The root of the
 * row must be a LinearLayout.
 */
package com.topapp.faxapp.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.topapp.faxapp.R

/** View binding of layout/payment_option_row.xml, a plan row of the vertical paywall. */
class PaymentOptionBinding(
    val root: LinearLayout,
    val badge: TextView,
    val radioIcon: ImageView,
    val subtitle: TextView,
    val title: TextView,
) {
    /** The row itself takes the taps and the selection background. */
    val container: View get() = root

    companion object {
        /**
         * Every lookup is asserted non-null. A row layout without badge, radio_icon, subtitle or
         * title throws a NullPointerException, and a root that isn't a LinearLayout throws a
         * ClassCastException.
         */
        fun bind(view: View) = PaymentOptionBinding(
            view as LinearLayout,
            view.findViewById<TextView>(R.id.badge)!!,
            view.findViewById<ImageView>(R.id.radio_icon)!!,
            view.findViewById<TextView>(R.id.subtitle)!!,
            view.findViewById<TextView>(R.id.title)!!,
        )
    }
}
