/*
 * Both calls pass the Authorization header as given and return Response<UserModel>, so they bypass
 * ApiResult, and Moshi writes the GooglePurchase as the JSON body of linkPurchase.
 */
package app.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import si.evlarix.api.models.data.GooglePurchase
import si.evlarix.api.models.data.UserModel

/** The purchase check of the send flow: the user's profile and linking a store purchase to it. */
interface PaymentApi {
    @GET("user")
    suspend fun getUser(@Header("Authorization") authHeader: String): Response<UserModel>

    @POST("user/purchase")
    suspend fun linkPurchase(@Header("Authorization") authHeader: String, @Body purchase: GooglePurchase): Response<UserModel>
}
