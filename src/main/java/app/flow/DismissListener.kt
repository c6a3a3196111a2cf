package app.flow

import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

// Runs the given task once the form has been dismissed
class DismissListener(
    val runnable: Runnable
) : ConsentForm.OnConsentFormDismissedListener {
    /**
     * The task runs synchronously inside onConsentFormDismissed(), on the calling thread.
     */
    override fun onConsentFormDismissed(formError: FormError?) {
        runnable.run()
    }
}
