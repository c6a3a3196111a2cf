package app.flow

import com.google.android.ump.ConsentForm
import com.google.android.ump.FormError

// Runs the given task once consent handling has finished
class ConsentFinishedListener(
    val runnable: Runnable
) : ConsentForm.OnConsentFormDismissedListener {
    /**
     * The task runs synchronously inside onConsentFormDismissed(), on the calling thread.
     */
    override fun onConsentFormDismissed(formError: FormError?) {
        runnable.run()
    }
}
