/*
 * Wraps the login call in a LiveData that runs it when first observed and emits the API response.
 */
package app.login

import androidx.lifecycle.liveData
import si.evlarix.api.models.requests.AuthorizeRequest

internal fun LoginRequestJob(loginModel: LoginViewModel, loginRequest: AuthorizeRequest) =
    liveData {
        emit(loginModel.authApi.login(loginRequest))
    }
