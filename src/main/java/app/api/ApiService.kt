/*
 * Declares the splash screen's receipt login and push-token registration; both return Response,
 * which ApiResultAdapterFactory passes over, so callers read the status and body themselves.
 */
package app.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import si.evlarix.api.models.requests.LoginWithReceiptsRequest
import si.evlarix.api.models.requests.PushTokenRequest
import si.evlarix.api.models.responses.AuthorizeResponse

/** The splash screen's calls. */
interface ApiService {
    @POST("auth/receipts")
    suspend fun loginWithReceipts(@Body request: LoginWithReceiptsRequest): Response<AuthorizeResponse>

    @POST("push-tokens")
    suspend fun registerPushToken(@Header("Authorization") authHeader: String, @Body request: PushTokenRequest): Response<Unit>
}
