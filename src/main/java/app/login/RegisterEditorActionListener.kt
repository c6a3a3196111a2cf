/*
 * Starts the registration purchase query when the keyboard's Done action is pressed.
 */
package app.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import si.evlarix.faxapp.ui.login.RegisterActivity

internal class RegisterEditorActionListener(private val activity: RegisterActivity) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?,
    ) = with(activity) {
        when {
            actionId == EditorInfo.IME_ACTION_DONE -> {
                billingManager.queryPurchases(RegisterPurchaseCallback(activity))
            }
        }
        // Always returns false, even after Done, so the editor's default Done handling still runs,
        // unlike the login listener, which consumes it.
        false
    }
}
