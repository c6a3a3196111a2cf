/*
 * Inflates the login layout and attaches the shared click and editor-action handlers to the login
 * button and the password field. What a tap or the Done key does happens inside those handlers.
 */
package si.evlarix.faxapp.ui.login

import android.os.Bundle
import androidx.activity.viewModels
import app.login.ClickHandler
import app.login.LoginEditorActionListener
import app.login.LoginViewModel
import app.ui.common.BaseActivity
import com.topapp.faxapp.databinding.ActivityLoginBinding

/**
 * Signs in with e-mail and password. The login button and the Done key both query the purchases
 * first, so the sign-in carries the first one; a successful sign-in ends with RESULT_OK.
 */
class LoginActivity : BaseActivity() {
    /**
     * Set in onCreate; reading it before then throws UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityLoginBinding

    val viewModel: LoginViewModel by viewModels()

    // Has BaseActivity create the billing manager that the sign-in queries.
    override val isSplashScreen = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // The login button takes kind 0 of the shared ClickHandler; RegisterActivity uses kind 1
        // of the same class.
        binding.loginButton.setOnClickListener(ClickHandler(0, this))
        binding.passwordInput.setOnEditorActionListener(LoginEditorActionListener(this))
    }
}
