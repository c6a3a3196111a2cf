/*
 * Click handler that starts a purchase for type 0 and opens the privacy policy for any other type.
 */
package app.purchase

import android.view.View

class OptionClickListener(private val fragment: PurchaseFourFragment, private val type: Int) :
    View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> fragment.startPurchase()
            else -> fragment.openPrivacyPolicy()
        }
    }
}
