/*
 * Inflates the registration layout and connects the register button, the Done action of the
 * repeat-password field and the login link to shared handlers. The only logic of its own is the
 * result check that closes it.
 */
package si.evlarix.faxapp.ui.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import app.login.ClickHandler
import app.login.RegisterEditorActionListener
import app.login.RegisterViewModel
import app.ui.common.BaseActivity
import app.ui.common.ButtonClickListener
import com.topapp.faxapp.databinding.ActivityRegisterBinding

/**
 * Creates an account with e-mail and password, carrying the first purchase if there is one. The
 * login link opens LoginActivity for request 1000; a successful login there ends this screen too.
 */
class RegisterActivity : BaseActivity() {
    /**
     * The JVM name is changed so that the property getter doesn't clash with the explicit
     * getBinding() below. binding() and getBinding() both return this lateinit value and throw if
     * called before onCreate.
     */
    @get:JvmName("bindingProperty")
    lateinit var binding: ActivityRegisterBinding

    fun binding() = binding

    fun getBinding() = binding

    /**
     * The delegate below reads this same Lazy. viewModel and viewModelLazy.value are therefore one
     * instance, created on first access.
     */
    val viewModelLazy: Lazy<RegisterViewModel> = viewModels()

    val viewModel: RegisterViewModel by viewModelLazy

    // Has BaseActivity create the billing manager that the registration queries.
    override val isSplashScreen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRegisterBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.registerButton.setOnClickListener(ClickHandler(1, this))
        binding.repeatPasswordInput.setOnEditorActionListener(RegisterEditorActionListener(this))
        binding.loginLink.setOnClickListener(ButtonClickListener(1, this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result is ignored, so the screen stays open.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            finish()
        }
    }
}
