// Stand-in for Firebase's encoders API (com.google.firebase:firebase-encoders): writes a value as
// text, as JSON for the event uploads, and the exception a value that can't be encoded gives.
package com.google.firebase.encoders

import java.io.IOException
import java.io.Writer

/**
 * Lacks Firebase's encode(obj) overload that returns a String.
 */
fun interface DataEncoder {
    /** Writes [obj] to [writer] and flushes it. */
    @Throws(IOException::class, EncodingException::class)
    fun encode(obj: Any?, writer: Writer)
}

class EncodingException(message: String) : RuntimeException(message)
