// Stand-in for Google's datatransport Transformer (com.google.android.datatransport:transport-api):
// turns a value into another, as an event into the bytes that are sent.
package com.google.android.datatransport

fun interface Transformer<T, U> {
    fun apply(input: T): U
}
