// Stand-in for Google's datatransport CctTransportBackend (com.google.android.datatransport:
// transport-backend-cct): the backend that posts batches of events to a log endpoint, with its
// request and response. The sending itself is app.dispatch2.CallbackDispatcher kind 0.
package com.google.android.datatransport.cct

import com.google.firebase.encoders.DataEncoder
import java.net.URL

class CctTransportBackend(val dataEncoder: DataEncoder, val readTimeout: Int) {

    /** A batch of events ([requestBody]) to post to [url], with the API key when there is one. */
    class HttpRequest(val url: URL, val requestBody: Any?, val apiKey: String?)

    /** The status, the address to post to again after a redirect, and when the next post may go. */
    class HttpResponse(val code: Int, val redirectUrl: URL?, val nextRequestMillis: Long)
}
