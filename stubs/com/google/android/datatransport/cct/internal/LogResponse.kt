// Stand-in for Google's datatransport LogResponse (transport-backend-cct): the log endpoint's
// answer, read from its JSON.
package com.google.android.datatransport.cct.internal

import android.util.JsonReader
import android.util.JsonToken
import java.io.IOException
import java.io.Reader

class LogResponse(val nextRequestWaitMillis: Long) {
    companion object {
        /** Reads nextRequestWaitMillis (a number or a numeric string) from the response object. */
        @JvmStatic
        fun fromJson(reader: Reader): LogResponse {
            val json = JsonReader(reader)
            json.beginObject()
            while (json.hasNext()) {
                if (json.nextName() == "nextRequestWaitMillis") {
                    val millis = if (json.peek() == JsonToken.STRING) json.nextString().toLong() else json.nextLong()
                    return LogResponse(millis)
                }
                json.skipValue()
            }
            throw IOException("Response is missing nextRequestWaitMillis field.")
        }
    }
}
