/*
 * Only stores the views passed in; the four dividers share the type View, so constructor arguments
 * swapped among them still compile unnoticed.
 */
package app.databinding

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Views of fragment_settings. The fourth divider sits under the manage-privacy entry and is shown
 * and hidden with it, hence its second name privacyDivider.
 */
class SettingsBinding(
    val root: ConstraintLayout,
    val accountBox: FrameLayout,
    val contactUsBox: FrameLayout,
    val dividerFour: View,
    val dividerOne: View,
    val dividerThree: View,
    val dividerTwo: View,
    val managePrivacyOption: FrameLayout,
    val termsBox: FrameLayout,
    val textViewVersion: TextView,
    val toolbar: Toolbar,
) {
    /**
     * Returns the same view as dividerFour, so hiding either one hides both.
     */
    val privacyDivider: View get() = dividerFour
}
