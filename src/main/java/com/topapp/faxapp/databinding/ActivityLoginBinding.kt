/*
 * Inflates the login layout without a parent and looks up each named view. A missing id fails at
 * once with NullPointerException, and a view of the wrong type fails with ClassCastException.
 */
package com.topapp.faxapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.topapp.faxapp.R

/**
 * View binding of layout/activity_login.xml. The progress overlay is shown as progress and hidden
 * as loadingView: one view under both names.
 */
class ActivityLoginBinding(
    val root: FrameLayout,
    val emailLayout: TextInputLayout,
    val emailInput: TextInputEditText,
    val passwordLayout: TextInputLayout,
    val passwordInput: TextInputEditText,
    val loginButton: Button,
    val progress: FrameLayout,
) {
    /**
     * A computed getter with no backing field, so it always returns the current progress view.
     */
    val loadingView: View get() = progress

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityLoginBinding {
            // With no parent, the root's own layout_ attributes are not turned into layout params
            // during inflation.
            val root = inflater.inflate(R.layout.activity_login, null, false) as FrameLayout
            // The arguments follow the constructor's order. Each !! turns a missing id into an
            // immediate exception instead of a null view discovered later.
            return ActivityLoginBinding(
                root,
                root.findViewById<TextInputLayout>(R.id.email_layout)!!,
                root.findViewById<TextInputEditText>(R.id.email_input)!!,
                root.findViewById<TextInputLayout>(R.id.password_layout)!!,
                root.findViewById<TextInputEditText>(R.id.password_input)!!,
                root.findViewById<Button>(R.id.login_button)!!,
                root.findViewById<FrameLayout>(R.id.progress)!!,
            )
        }
    }
}
