/*
 * Login and registration send the same AuthorizeRequest and return ApiResult, so an error status
 * arrives as a result with its code, while pushToken returns a plain Response and takes the
 * Authorization header whole.
 */
package app.api

import app.platform.ApiResult
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import si.evlarix.api.models.requests.AuthorizeRequest
import si.evlarix.api.models.requests.PushTokenRequest
import si.evlarix.api.models.responses.AuthorizeResponse

interface AuthApi {
    @POST("auth/login")
    suspend fun login(@Body request: AuthorizeRequest): ApiResult<AuthorizeResponse>

    @POST("auth/register")
    suspend fun register(@Body request: AuthorizeRequest): ApiResult<AuthorizeResponse>

    @POST("push-tokens")
    suspend fun pushToken(@Header("Authorization") authHeader: String, @Body request: PushTokenRequest): Response<Unit>
}
