/*
 * Pairs an HTTP status code with an optional typed body.
 */
package app.platform

/**
 * The answer to a backend call: [data] is the response body when the server answered with a 2xx
 * [code], else null.
 */
class ApiResult<T>(val code: Int, val data: T?) {
    /**
     * The range is inclusive: 200 and 299 succeed, while 199 and 300 do not.
     */
    fun isSuccess(): Boolean = code in 200..299
}
