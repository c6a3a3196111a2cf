/*
 * Starts the same purchase query as the login button when the keyboard's Done action is pressed.
 */
package app.login

import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import si.evlarix.faxapp.ui.login.LoginActivity

internal class LoginEditorActionListener(private val activity: LoginActivity) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?,
    ) = with(activity) {
        // Every other action returns false, so the editor's default handling still applies to it.
        when {
            // Returning true consumes the Done action, skipping the default Done handling.
            actionId == EditorInfo.IME_ACTION_DONE -> {
                billingManager.queryPurchases(LoginPurchaseCallback(activity))
                true
            }
            else -> false
        }
    }
}
