package app.login

import android.view.KeyEvent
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
            actionId == 6 -> {
                billingManager.queryPurchases(RegisterPurchaseCallback(activity))
            }
        }
        // Always false, even after the query, so the default Done handling still runs.
        false
    }
}
