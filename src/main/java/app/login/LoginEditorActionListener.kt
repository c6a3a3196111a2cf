package app.login

import android.view.KeyEvent
import android.widget.TextView
import si.evlarix.faxapp.ui.login.LoginActivity

internal class LoginEditorActionListener(private val activity: LoginActivity) :
    TextView.OnEditorActionListener {
    override fun onEditorAction(
        v: TextView?,
        actionId: Int,
        event: KeyEvent?,
    ) = with(activity) {
        when {
            // 6 is EditorInfo.IME_ACTION_DONE; returning true consumes it, skipping the default
            // Done handling.
            actionId == 6 -> {
                billingManager.queryPurchases(LoginPurchaseCallback(activity))
                true
            }
            else -> false
        }
    }
}
