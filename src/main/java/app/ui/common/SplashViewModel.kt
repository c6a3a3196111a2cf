/*
 * Holds a Retrofit ApiService and turns a receipt login into exactly one AuthorizeResponse emitted
 * into a liveData builder.
 */
package app.ui.common

import androidx.lifecycle.LiveDataScope
import androidx.lifecycle.ViewModel
import app.api.ApiClient
import app.api.ApiService
import retrofit2.create
import si.evlarix.api.models.requests.LoginWithReceiptsRequest
import si.evlarix.api.models.responses.AuthorizeResponse

class SplashViewModel : ViewModel() {
    val api: ApiService = ApiClient.getInstance().create()

    suspend fun attemptLogin(
        scope: LiveDataScope<AuthorizeResponse>,
        request: LoginWithReceiptsRequest
    ) {
        val result = api.loginWithReceipts(request)
        // Retrofit's body() is null for an unsuccessful response, and in that case a default
        // AuthorizeResponse is emitted instead.
        val data = result.body() ?: AuthorizeResponse()
        scope.emit(data)
    }
}
