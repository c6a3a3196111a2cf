/*
 * A click listener with an empty body; setting it keeps the row clickable while its clicks have no
 * effect.
 */
package app.vallanor

import android.view.View

/** Click listener of a sent fax row without a file on this device: the click does nothing. */
class NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }
}
