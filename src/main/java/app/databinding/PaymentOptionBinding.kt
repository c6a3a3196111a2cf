/*
 * Holds one card's ten views, and bind looks them all up once from the card's root.
 */
package app.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.topapp.faxapp.R

/**
 * View binding of layout/payment_option_card.xml, a plan card of the horizontal and the value-plan
 * paywalls. The card itself takes the taps and the selection background (container, background).
 */
class PaymentOptionBinding(
    val root: LinearLayout,
    val badge: TextView,
    val description: TextView,
    val icon: ImageView,
    val monthlyPrice: TextView,
    val mostPopularBanner: TextView,
    val perPeriod: TextView,
    val price: TextView,
    val saveLabel: TextView,
    val title: TextView,
) {
    /**
     * Both aliases return root, so a tap listener set on container and a background set on
     * background act on the same view.
     */
    val container: View get() = root
    val background: View get() = root

    companion object {
        /**
         * The view must be a LinearLayout or the cast throws, and each id must be inside it or its
         * !! throws NullPointerException.
         */
        fun bind(view: View) = PaymentOptionBinding(
            view as LinearLayout,
            view.findViewById<TextView>(R.id.badge)!!,
            view.findViewById<TextView>(R.id.description)!!,
            view.findViewById<ImageView>(R.id.icon)!!,
            view.findViewById<TextView>(R.id.monthly_price)!!,
            view.findViewById<TextView>(R.id.most_popular_banner)!!,
            view.findViewById<TextView>(R.id.per_period)!!,
            view.findViewById<TextView>(R.id.price)!!,
            view.findViewById<TextView>(R.id.save_label)!!,
            view.findViewById<TextView>(R.id.title)!!,
        )
    }
}
