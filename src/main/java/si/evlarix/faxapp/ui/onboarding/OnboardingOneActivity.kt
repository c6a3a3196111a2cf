/*
 * Shows the first onboarding layout. registerForActivityResult must be called before the activity
 * is started, which is why the launcher is set up in a field initialiser rather than in onCreate.
 */
package si.evlarix.faxapp.ui.onboarding

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import app.settings.ActionClickListener
import app.ui.MultiCallbackHandler
import app.ui.common.BaseActivity
import com.topapp.faxapp.R

/** First onboarding page; its next button opens the second page. */
class OnboardingOneActivity : BaseActivity() {
    /** Opens the second page; its RESULT_OK closes this page too. */
    val onboardingTwoLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), MultiCallbackHandler(0, this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding_one)
        // requireViewById throws if next_button is missing from the layout; it never returns null.
        ActivityCompat.requireViewById<View>(this, R.id.next_button).setOnClickListener(ActionClickListener(4, this))
    }
}
