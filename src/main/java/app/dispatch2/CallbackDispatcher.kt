package app.dispatch2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.dispatch2.i0_2
import si.evlarix.faxapp.ui.main.MainActivity
import si.evlarix.faxapp.ui.main.new_fax.FaxNumberInputView
import si.evlarix.faxapp.ui.main.new_fax.NewFaxFragment
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.StringWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.ScheduledFuture
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/**
 * Shared callback implementation; [kind] selects which behaviour applies to [target].
 */
class CallbackDispatcher(@JvmField val kind: Int, @JvmField val target: Any?) :
    c3.d_2<Any?>,
    x1.b_2.a_2<Any?>,
    f5.a_2,
    c3.a_2<Any?, Any?>,
    c3.h_2<Any?, Any?>,
    m1.e<Any?, Any?>,
    androidx.activity.result.b_2<Any?>,
    SwipeRefreshLayout.f_2,
    l4.b_2.a_2
{
    override fun apply(p1: Any?): Any? {
        when (kind) {
            0 -> { // sends a gzipped JSON request and reads the response
                val backend = target as n1.b_2; val request = p1 as n1.b_2.a_2
                val url = request.a; val logTag = t1.a_2.c("CctTransportBackend")
                if (Log.isLoggable(logTag, Log.INFO)) Log.i(logTag, String.format("Making request to: %s", url))
                val conn = url.openConnection() as HttpURLConnection
                conn.connectTimeout = 30000; conn.readTimeout = backend.g
                // Redirects are not followed here; a 301, 302 or 307 is returned with its Location
                // so the caller decides where to resend.
                conn.doOutput = true; conn.instanceFollowRedirects = false
                conn.requestMethod = "POST"
                conn.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.9"))
                conn.setRequestProperty("Content-Encoding", "gzip")
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Accept-Encoding", "gzip")
                // The API key header is sent only when the request carries one.
                request.c?.let { conn.setRequestProperty("X-Goog-Api-Key", it) }
                // ConnectException and UnknownHostException are IOException subclasses, so they
                // must stay above the IOException catch to be reported as 500 rather than 400.
                // Every failure here becomes a status result instead of a thrown exception.
                try {
                    // Closing the GZIP stream writes its trailer, so the body is complete before
                    // the status code is read.
                    conn.outputStream.use { os -> GZIPOutputStream(os).use { gz ->
                        backend.a.a(request.b, BufferedWriter(OutputStreamWriter(gz)))
                    } }
                } catch (e: ConnectException) { t1.a_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", e); return n1.b_2.b_3(500, null, 0L) }
                catch (e: UnknownHostException) { t1.a_2.b("CctTransportBackend", "Couldn't open connection, returning with 500", e); return n1.b_2.b_3(500, null, 0L) }
                catch (e: r5.b_2) { t1.a_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", e); return n1.b_2.b_3(400, null, 0L) }
                catch (e: IOException) { t1.a_2.b("CctTransportBackend", "Couldn't encode request, returning with 400", e); return n1.b_2.b_3(400, null, 0L) }
                val code = conn.responseCode
                val tag2 = t1.a_2.c("CctTransportBackend")
                if (Log.isLoggable(tag2, Log.INFO)) Log.i(tag2, String.format("Status Code: %d", code))
                t1.a_2.a(conn.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s")
                t1.a_2.a(conn.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s")
                if (code in listOf(302,301,307)) { val location = conn.getHeaderField("Location"); return n1.b_2.b_3(code, URL(location), 0L) }
                // No body is read for other non-200 codes, and the last field stays 0.
                if (code != 200) return n1.b_2.b_3(code, null, 0L)
                // The body is decompressed only when the server declares gzip, whatever
                // Accept-Encoding asked for.
                return conn.inputStream.use { ins ->
                    val stream = if ("gzip" == conn.getHeaderField("Content-Encoding")) GZIPInputStream(ins) else ins
                    stream.use { s -> val lbe = o1.n_2.a(BufferedReader(InputStreamReader(s))); n1.b_2.b_3(code, null, lbe.a) }
                }
            }
            else -> { // encodes a session event to bytes
                val j = target as j6.j_2; val r1 = p1 as j6.r_2?
                val diag = j6.s_2.a
                val sw = StringWriter()
                // A write failure is ignored; whatever already reached the writer is still logged
                // and encoded.
                try { diag.a(r1, sw) } catch (e: IOException) { }
                val logStr = sw.toString()
                Log.d("EventGDTLogger", "Session Event: " + logStr)
                return logStr.toByteArray(q7.a_2.a)
            }
        }
    }

    // Contact picked: fills the fax number from the selected phone entry
    override fun b(p1: Any?) {
        val activity = target as MainActivity
        val uri = p1 as Uri?
        val fragment = activity.v().D("NewFaxFrag")
        // Nothing happens unless the NewFaxFrag fragment is present and a Uri was returned.
        if (fragment != null) {
            val newFax = fragment as NewFaxFragment
            if (uri != null) {
                val projection = arrayOf("display_name", "data1", "data4")
                val cursor = newFax.V().contentResolver.query(uri, projection, null, null, null)
                cursor.use {
                    if (cursor != null && cursor.moveToFirst()) {
                        // getColumnIndex gives -1 for an absent column, which makes getString
                        // throw; either value then falls back to null.
                        val number = try { cursor.getString(cursor.getColumnIndex("data1")) } catch (e: Exception) { null }
                        val normalizedNumber = try { cursor.getString(cursor.getColumnIndex("data4")) } catch (e: Exception) { null }
                        newFax.viewModel.setRecipient(number, normalizedNumber)
                        (newFax.binding!!.faxNumberInput as FaxNumberInputView).refresh()
                    }
                }
            }
        }
    }

    override fun j(p1: Any?): c3.i_2<Any?> {
        val fetchResponse = target as com.google.firebase.remoteconfig.internal.b_2.a_2
        p1 as i6.g_2?
        return c3.l_2.e<Any?>(fetchResponse)
    }

    override fun c(p1: c3.i_2<Any?>) {
        // For other kinds, cancel(false) lets a running task finish instead of interrupting it.
        when (kind) {
            0 -> i0_2.a(target as Intent?)
            else -> (target as ScheduledFuture<*>).cancel(false)
        }
    }

    // Forwards the task's result or exception to the completion source
    override fun d(p1: c3.i_2<Any?>): Any? {
        val source = target as c3.j_2<Any?>
        // A successful result wins; a task with neither a result nor an exception leaves the
        // source untouched.
        if (p1.m()) {
            source.c(p1.i())
        } else if (p1.h() != null) {
            source.b(p1.h())
        }
        return null
    }

    override fun f(p1: l4.d_2) {
        val runAfterConsentFinished = target as Runnable
        // The continuation still runs after a consent error, so the flow is not blocked on
        // consent.
        Log.e("UMP", "Consent error: " + p1.a)
        runAfterConsentFinished.run()
    }

    override fun e(): Any? {
        (target as v1.o_2).i.g()
        return null
    }

    override fun g(p1: Bundle?) { (target as d5.a_2).a.g(p1) }
}
