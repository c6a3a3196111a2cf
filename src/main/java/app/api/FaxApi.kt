/*
 * Sends a fax as a multipart upload and lists past faxes; Retrofit leaves a null part out of the
 * request, sendFax's ApiResult keeps the status, and getHistory's Response lets the caller check
 * isSuccessful.
 */
package app.api

import app.platform.ApiResult
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import si.evlarix.api.models.responses.HistoryResponse

interface FaxApi {
    /** [pdf] is the form part "pdf"; the answer's data is the new history entry. */
    @Multipart
    @POST("faxes")
    suspend fun sendFax(
        @Header("Authorization") authHeader: String,
        @Part pdf: MultipartBody.Part?,
        @Part("to_number") toNumber: RequestBody?,
        @Part("file_name") fileName: RequestBody?,
    ): ApiResult<Any>

    /** The user's faxes, oldest first. */
    @GET("faxes")
    suspend fun getHistory(@Header("Authorization") token: String): Response<List<HistoryResponse>>
}
