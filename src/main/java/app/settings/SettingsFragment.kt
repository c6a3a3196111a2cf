/*
 * Builds the settings screen. onCreateView inflates the layout, looks up each required child view
 * in a fixed order and wraps them in a SettingsBinding, throwing with the resource name of the
 * first absent view. onViewCreated then wires click listeners, shows or hides the privacy-options
 * entry from the UserMessagingPlatform consent status and writes the app name and version into the
 * label. The binding lives from onCreateView until onDestroyView; onViewCreated assumes it is set,
 * while onPrivacyOptionsDismissed, which can run later, skips the update once the view is gone.
 */
package app.settings

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout

import app.databinding.SettingsBinding

import app.login.ClickHandler
import app.ui.common.BaseFragment
import app.ui.common.ButtonClickListener

import com.topapp.faxapp.R

import com.google.android.ump.ConsentInformation.PrivacyOptionsRequirementStatus
import com.google.android.ump.UserMessagingPlatform

class SettingsFragment : BaseFragment() {
    /**
     * Non-null only between a successful onCreateView and onDestroyView.
     */
    private var binding: SettingsBinding? = null

    companion object {
        const val DEFAULT_CODE = 0
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val rootView = inflater.inflate(R.layout.fragment_settings, container, false)
        // Id of the view currently being looked up, reported if it is missing.
        var missingId = R.id.account_box
        // Each lookup is nested inside the previous one and updates missingId first, so if, say,
        // divider_one is absent, control falls through to the throw with missingId still holding
        // R.id.divider_one.
        val accountBox: FrameLayout? = rootView.findViewById(R.id.account_box)
        if (accountBox != null) {
            missingId = R.id.contact_us_box
            val contactUsBox: FrameLayout? = rootView.findViewById(R.id.contact_us_box)
            if (contactUsBox != null) {
                missingId = R.id.divider_four
                val dividerFour: View? = rootView.findViewById(R.id.divider_four)
                if (dividerFour != null) {
                    missingId = R.id.divider_one
                    val dividerOne: View? = rootView.findViewById(R.id.divider_one)
                    if (dividerOne != null) {
                        missingId = R.id.divider_three
                        val dividerThree: View? = rootView.findViewById(R.id.divider_three)
                        if (dividerThree != null) {
                            missingId = R.id.divider_two
                            val dividerTwo: View? = rootView.findViewById(R.id.divider_two)
                            if (dividerTwo != null) {
                                missingId = R.id.manage_privacy_option
                                val managePrivacyOption: FrameLayout? =
                                    rootView.findViewById(R.id.manage_privacy_option)
                                if (managePrivacyOption != null) {
                                    missingId = R.id.terms_box
                                    val termsBox: FrameLayout? = rootView.findViewById(R.id.terms_box)
                                    if (termsBox != null) {
                                        missingId = R.id.textViewVersion
                                        val textViewVersion: TextView? = rootView.findViewById(R.id.textViewVersion)
                                        if (textViewVersion != null) {
                                            missingId = R.id.toolbar
                                            val toolbar: Toolbar? = rootView.findViewById(R.id.toolbar)
                                            if (toolbar != null) {
                                                // The cast requires the inflated root to be a
                                                // ConstraintLayout; any other root type throws
                                                // ClassCastException here.
                                                binding = SettingsBinding(
                                                    rootView as ConstraintLayout, accountBox, contactUsBox,
                                                    dividerFour, dividerOne, dividerThree, dividerTwo,
                                                    managePrivacyOption, termsBox, textViewVersion, toolbar
                                                )
                                                bindToolbar(toolbar, getString(R.string.settings))
                                                return binding!!.root
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        val resourceName = rootView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding lets the view hierarchy be released while the fragment instance
        // lives on, and turns later binding?. uses into no-ops.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The !! relies on onCreateView having returned normally, which happens only after binding
        // is assigned.
        binding!!.apply {
            accountBox.setOnClickListener(ActionClickListener(0, this@SettingsFragment))
            termsBox.setOnClickListener(NavigationClickListener(0, this@SettingsFragment))
            contactUsBox.setOnClickListener(ButtonClickListener(2, this@SettingsFragment))

            val consentInformation = UserMessagingPlatform.getConsentInformation(requireContext())
            // The manage-privacy entry and its divider are shown only when privacy options are
            // required. Any other status hides both.
            if (consentInformation.getPrivacyOptionsRequirementStatus() == PrivacyOptionsRequirementStatus.REQUIRED) {
                privacyDivider.visibility = View.VISIBLE
                managePrivacyOption.visibility = View.VISIBLE
            } else {
                privacyDivider.visibility = View.GONE
                managePrivacyOption.visibility = View.GONE
            }
            // The listener is attached even when the entry is GONE; a GONE view receives no
            // clicks, so it only matters once the entry becomes visible.
            managePrivacyOption.setOnClickListener(ClickHandler(3, this@SettingsFragment))

            val context = requireContext()
            val applicationInfo = context.applicationInfo
            val labelRes = applicationInfo.labelRes
            // labelRes is 0 when the label is not a string resource, so the literal label from the
            // manifest is used instead.
            val appName = if (labelRes == 0) {
                applicationInfo.nonLocalizedLabel.toString()
            } else {
                context.getString(labelRes)
            }
            // A NameNotFoundException leaves the version empty instead of failing the screen.
            val versionName = try {
                context.packageManager.getPackageInfo(context.packageName, 0).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                ""
            }
            // For an app name Fax and version 2.1 this shows "Fax, v2.1"; a failed version lookup
            // shows "Fax, v".
            textViewVersion.text =
                StringBuilder().append(appName).append(", v")
                    .append(versionName).toString()
        }
    }

    /**
     * Called when the privacy options form closes: the entry stays only while the consent still
     * requires privacy options. Nothing to do once the view is gone.
     */
    fun onPrivacyOptionsDismissed() {
        // context is null once the fragment is detached, and the method then returns before
        // querying consent.
        val required = UserMessagingPlatform.getConsentInformation(context ?: return)
            .getPrivacyOptionsRequirementStatus() == PrivacyOptionsRequirementStatus.REQUIRED
        // Same visibility rule as onViewCreated; binding?. skips the update when the view has
        // already been destroyed.
        binding?.apply {
            privacyDivider.visibility = if (required) View.VISIBLE else View.GONE
            managePrivacyOption.visibility = if (required) View.VISIBLE else View.GONE
        }
    }
}
