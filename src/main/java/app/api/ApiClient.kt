/*
 * Builds and caches the Retrofit instance, with Moshi converting JSON in both directions, so that
 * suspend interfaces may return ApiResult. getInstance compares the cached client's base URL with
 * the current property and builds a new client when they differ. ApiResultAdapterFactory turns a
 * call that returns Call<ApiResult<T>> into an ApiResultCall, which wraps every HTTP response
 * whatever its status and passes on as errors only transport or conversion failures.
 */
package app.api

import app.platform.ApiResult
import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * The one Retrofit client of the backend. Its address is the system property "faxapp.api.url"
 * (default http://localhost:8080/), read on every call, so a run or a test can point the app at
 * its own server.
 */
object ApiClient {
    private var retrofit: Retrofit? = null

    @JvmStatic
    @Synchronized
    fun getInstance(): Retrofit {
        val url = System.getProperty("faxapp.api.url", "http://localhost:8080/")
        // Reuse needs an exact string match with HttpUrl's printed form, for example including the
        // trailing slash.
        retrofit?.let { if (it.baseUrl().toString() == url) return it }
        val moshi = Moshi.Builder().add(KotlinJsonAdapterFactory()).build()
        return Retrofit.Builder()
            .baseUrl(url)
            .addCallAdapterFactory(ApiResultAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(moshi))
            .build()
            .also { retrofit = it }
    }
}

/** Lets the interfaces return [ApiResult]: every HTTP answer becomes a result, only a failed exchange throws. */
private class ApiResultAdapterFactory : CallAdapter.Factory() {
    /**
     * Suspend functions arrive here as Call<T>; any T other than ApiResult returns null, so
     * Retrofit's own adapters handle the endpoints that return Response<T>.
     */
    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java) return null
        val resultType = getParameterUpperBound(0, returnType as ParameterizedType)
        if (getRawType(resultType) != ApiResult::class.java) return null
        val bodyType = getParameterUpperBound(0, resultType as ParameterizedType)
        return object : CallAdapter<Any, Call<ApiResult<Any>>> {
            override fun responseType(): Type = bodyType
            override fun adapt(call: Call<Any>): Call<ApiResult<Any>> = ApiResultCall(call)
        }
    }
}

private class ApiResultCall(private val call: Call<Any>) : Call<ApiResult<Any>> {
    /**
     * For a non-2xx status Retrofit leaves body() null, so the result carries the code and no
     * body.
     */
    private fun result(response: Response<Any>) = Response.success(ApiResult(response.code(), response.body()))

    override fun enqueue(callback: Callback<ApiResult<Any>>) = call.enqueue(object : Callback<Any> {
        override fun onResponse(call: Call<Any>, response: Response<Any>) = callback.onResponse(this@ApiResultCall, result(response))
        override fun onFailure(call: Call<Any>, error: Throwable) = callback.onFailure(this@ApiResultCall, error)
    })

    override fun execute(): Response<ApiResult<Any>> = result(call.execute())
    override fun clone(): Call<ApiResult<Any>> = ApiResultCall(call.clone())
    override fun isExecuted(): Boolean = call.isExecuted
    override fun cancel() = call.cancel()
    override fun isCanceled(): Boolean = call.isCanceled
    override fun request(): Request = call.request()
    override fun timeout(): Timeout = call.timeout()
}
