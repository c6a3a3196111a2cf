/*
 * Wraps the registration call in a LiveData that runs it when first observed and emits the API
 * response.
 */
package app.login

import androidx.lifecycle.liveData
import si.evlarix.api.models.requests.AuthorizeRequest

internal fun RegisterRequestJob(registrationModel: RegisterViewModel, registerRequest: AuthorizeRequest) =
    liveData {
        emit(registrationModel.authApi.register(registerRequest))
    }
