/*
 * Shows the second onboarding layout and gives its done button to the shared ButtonClickListener
 * as kind 10. requireViewById throws if that button is missing.
 */
package si.evlarix.faxapp.ui.onboarding

import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityCompat
import app.ui.common.BaseActivity
import app.ui.common.ButtonClickListener
import com.topapp.faxapp.R

/** Second onboarding page; its done button ends onboarding with RESULT_OK. */
class OnboardingTwoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_two)
        ActivityCompat.requireViewById<View>(this, R.id.done_button).setOnClickListener(ButtonClickListener(10, this))
    }
}
