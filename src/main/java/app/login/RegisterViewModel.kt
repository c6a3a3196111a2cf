/*
 * Holds one AuthApi created from ApiClient.getInstance() for the registration requests.
 */
package app.login

import androidx.lifecycle.ViewModel
import app.api.ApiClient
import app.api.AuthApi
import retrofit2.create

class RegisterViewModel : ViewModel() {
    val authApi = (ApiClient.getInstance().create() as AuthApi)
}
