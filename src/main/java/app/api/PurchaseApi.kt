/*
 * Posts to the same user/purchase endpoint as PaymentApi.linkPurchase, but through ApiResult, so a
 * rejected purchase comes back as a status code instead of a Response to inspect.
 */
package app.api

import app.platform.ApiResult
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import si.evlarix.api.models.data.GooglePurchase
import si.evlarix.api.models.data.UserModel
import si.evlarix.api.models.requests.PushTokenRequest

interface PurchaseApi {
    @POST("user/purchase")
    suspend fun sendPurchase(@Header("Authorization") authHeader: String, @Body purchase: GooglePurchase): ApiResult<UserModel>

    @POST("push-tokens")
    suspend fun registerPushToken(@Header("Authorization") authHeader: String, @Body request: PushTokenRequest): Response<Unit>
}
