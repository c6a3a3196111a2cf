/*
 * Inflates the register layout without a parent and resolves its nine views by id. A missing id
 * throws NullPointerException from !!, and a view of another type throws ClassCastException at the
 * typed lookup.
 */
package com.topapp.faxapp.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.topapp.faxapp.R

/**
 * View binding of layout/activity_register.xml. The progress overlay is shown as progressLayout
 * and hidden as progressOverlay: one view under both names.
 */
class ActivityRegisterBinding(
    val root: FrameLayout,
    val emailLayout: TextInputLayout,
    val emailInput: TextInputEditText,
    val passwordLayout: TextInputLayout,
    val passwordInput: TextInputEditText,
    val repeatPasswordLayout: TextInputLayout,
    val repeatPasswordInput: TextInputEditText,
    val registerButton: Button,
    val loginLink: TextView,
    val progressLayout: RelativeLayout,
) {
    /**
     * A computed getter with no backing field; its type is View, while progressLayout keeps the
     * RelativeLayout type.
     */
    val progressOverlay: View get() = progressLayout

    companion object {
        fun inflate(inflater: LayoutInflater): ActivityRegisterBinding {
            // With no parent, the root's layout_ attributes are not applied during inflation.
            val root = inflater.inflate(R.layout.activity_register, null, false) as FrameLayout
            // The arguments must stay in the constructor's order, because several neighbouring
            // parameters share a type and a swap would still compile.
            return ActivityRegisterBinding(
                root,
                root.findViewById<TextInputLayout>(R.id.email_layout)!!,
                root.findViewById<TextInputEditText>(R.id.email_input)!!,
                root.findViewById<TextInputLayout>(R.id.password_layout)!!,
                root.findViewById<TextInputEditText>(R.id.password_input)!!,
                root.findViewById<TextInputLayout>(R.id.repeat_password_layout)!!,
                root.findViewById<TextInputEditText>(R.id.repeat_password_input)!!,
                root.findViewById<Button>(R.id.register_button)!!,
                root.findViewById<TextView>(R.id.login_link)!!,
                root.findViewById<RelativeLayout>(R.id.progress_layout)!!,
            )
        }
    }
}
