/*
 * Provides a single class that implements many Android, Play services and Firebase callback
 * interfaces, so one instance can be registered in any of those slots. Each method casts target to
 * the type that callback needs, and the methods with more than one behaviour switch on kind. The
 * kind must match the interface the object is passed to, or the cast throws ClassCastException. In
 * apply, kind 0 runs an HTTP upload and builds a response, and any other kind encodes a session
 * event into bytes. The other callbacks forward to target: they finish tasks, cancel futures,
 * update the fax form or run the code that follows consent.
 */
package app.dispatch2

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import com.google.android.ump.ConsentInformation
import com.google.android.ump.FormError
import app.analytics.DeferredProxy
import app.callbacks.BillingRepository
import app.sync.SyncGuard
import com.google.android.datatransport.Transformer
import com.google.android.datatransport.cct.CctTransportBackend
import com.google.android.datatransport.cct.internal.LogResponse
import com.google.android.datatransport.runtime.logging.Logging
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.SuccessContinuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.encoders.EncodingException
import com.google.firebase.messaging.WakeLockHolder
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.sessions.EventGDTLogger
import com.google.firebase.sessions.SessionEvent
import com.google.firebase.sessions.SessionEvents
import si.evlarix.faxapp.ui.main.MainActivity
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
    OnCompleteListener<Any?>,
    SyncGuard.ResultSource,
    DeferredProxy.EventLogger,
    Continuation<Any?, Any?>,
    SuccessContinuation<Any?, Any?>,
    Transformer<Any?, Any?>,
    androidx.activity.result.ActivityResultCallback<Any?>,
    ConsentInformation.OnConsentInfoUpdateFailureListener
{
    // With kind 0, input must be an HttpRequest and target a CctTransportBackend. With any other
    // kind, input is a nullable SessionEvent and target an EventGDTLogger.
    override fun apply(input: Any?): Any? {
        when (kind) {
            0 -> { // sends a gzipped JSON request and reads the response
                val backend = target as CctTransportBackend; val request = input as CctTransportBackend.HttpRequest
                val url = request.url; val logTag = Logging.getTag("CctTransportBackend")
                if (Log.isLoggable(logTag, Log.INFO)) Log.i(logTag, String.format("Making request to: %s", url))
                val conn = url.openConnection() as HttpURLConnection
                // The connect timeout is fixed at 30000 ms, but the read timeout comes from the
                // backend.
                conn.connectTimeout = 30000; conn.readTimeout = backend.readTimeout
                // Redirects are not followed here, so a 3xx status reaches the redirect check
                // below and goes back to the caller.
                conn.doOutput = true; conn.instanceFollowRedirects = false
                conn.requestMethod = "POST"
                conn.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.1.9"))
                conn.setRequestProperty("Content-Encoding", "gzip")
                conn.setRequestProperty("Content-Type", "application/json")
                conn.setRequestProperty("Accept-Encoding", "gzip")
                // The API key header is sent only when the request has a key.
                request.apiKey?.let { conn.setRequestProperty("X-Goog-Api-Key", it) }
                try {
                    // Nested use closes the gzip stream first, which writes its trailer before the
                    // connection stream closes. ConnectException and UnknownHostException must be
                    // caught before IOException, their supertype, so they map to 500; other
                    // encoding and IO failures map to 400.
                    conn.outputStream.use { os -> GZIPOutputStream(os).use { gzip ->
                        backend.dataEncoder.encode(request.requestBody, BufferedWriter(OutputStreamWriter(gzip)))
                    } }
                } catch (e: ConnectException) { Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e); return CctTransportBackend.HttpResponse(500, null, 0L) }
                catch (e: UnknownHostException) { Logging.e("CctTransportBackend", "Couldn't open connection, returning with 500", e); return CctTransportBackend.HttpResponse(500, null, 0L) }
                catch (e: EncodingException) { Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e); return CctTransportBackend.HttpResponse(400, null, 0L) }
                catch (e: IOException) { Logging.e("CctTransportBackend", "Couldn't encode request, returning with 400", e); return CctTransportBackend.HttpResponse(400, null, 0L) }
                val code = conn.responseCode
                val statusLogTag = Logging.getTag("CctTransportBackend")
                if (Log.isLoggable(statusLogTag, Log.INFO)) Log.i(statusLogTag, String.format("Status Code: %d", code))
                Logging.d("CctTransportBackend", "Content-Type: %s", conn.getHeaderField("Content-Type"))
                Logging.d("CctTransportBackend", "Content-Encoding: %s", conn.getHeaderField("Content-Encoding"))
                if (code in listOf(302,301,307)) { val location = conn.getHeaderField("Location"); return CctTransportBackend.HttpResponse(code, URL(location), 0L) }
                // Any other non-200 status, such as 500, returns no redirect and a wait of 0.
                if (code != 200) return CctTransportBackend.HttpResponse(code, null, 0L)
                return conn.inputStream.use { responseStream ->
                    val stream = if ("gzip" == conn.getHeaderField("Content-Encoding")) GZIPInputStream(responseStream) else responseStream
                    // The server's nextRequestWaitMillis from the JSON body becomes the third
                    // field of the response.
                    stream.use { body -> val logResponse = LogResponse.fromJson(BufferedReader(InputStreamReader(body))); CctTransportBackend.HttpResponse(code, null, logResponse.nextRequestWaitMillis) }
                }
            }
            else -> { // encodes a session event to bytes
                val logger = target as EventGDTLogger; val event = input as SessionEvent?
                val encoder = SessionEvents.SESSION_EVENT_ENCODER
                val writer = StringWriter()
                // If encoding throws IOException, whatever the writer already holds is still
                // logged and returned.
                try { encoder.encode(event, writer) } catch (e: IOException) { }
                val logStr = writer.toString()
                Log.d("EventGDTLogger", "Session Event: " + logStr)
                // The text is returned as UTF-8 bytes.
                return logStr.toByteArray(Charsets.UTF_8)
            }
        }
    }

    // Contact picked: fills the fax number from the selected phone entry
    override fun onActivityResult(result: Any?) {
        val activity = target as MainActivity
        val uri = result as Uri?
        val fragment = activity.supportFragmentManager.findFragmentByTag("NewFaxFrag")
        // If no fragment is tagged "NewFaxFrag", or the result URI is null, the result is ignored.
        if (fragment != null) {
            val newFax = fragment as NewFaxFragment
            if (uri != null) {
                // data1 and data4 are the contacts-provider columns for the phone number and its
                // normalized form.
                val projection = arrayOf("display_name", "data1", "data4")
                val cursor = newFax.requireContext().contentResolver.query(uri, projection, null, null, null)
                // use closes the cursor even when the query returned null.
                cursor.use {
                    // Only the first row of the result is read.
                    if (cursor != null && cursor.moveToFirst()) {
                        // getColumnIndex returns -1 for a missing column, so getString throws; the
                        // catch turns that into null for either value.
                        val number = try { cursor.getString(cursor.getColumnIndex("data1")) } catch (e: Exception) { null }
                        val normalizedNumber = try { cursor.getString(cursor.getColumnIndex("data4")) } catch (e: Exception) { null }
                        newFax.viewModel.updateNumberInput(number, normalizedNumber)
                        newFax.binding!!.faxNumberInput.refreshCountry()
                    }
                }
            }
        }
    }

    // The fetched container is ignored, and an already-completed task carrying the fetch response
    // in target is returned.
    override fun then(result: Any?): Task<Any?> {
        val fetchResponse = target as com.google.firebase.remoteconfig.internal.ConfigFetchHandler.FetchResponse
        result as ConfigContainer?
        return Tasks.forResult<Any?>(fetchResponse)
    }

    // Kind 0 completes the wakeful intent held in target. Any other kind cancels the scheduled
    // future without interrupting it if it is running.
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            0 -> WakeLockHolder.completeWakefulIntent(target as Intent?)
            else -> (target as ScheduledFuture<*>).cancel(false)
        }
    }

    // Forwards the task's result or exception to the completion source
    override fun then(task: Task<Any?>): Any? {
        val source = target as TaskCompletionSource<Any?>
        // A cancelled task, which is neither successful nor has an exception, leaves the source
        // unset.
        if (task.isSuccessful) {
            source.setResult(task.result)
        } else if (task.exception != null) {
            source.setException(task.exception!!)
        }
        return null
    }

    override fun onConsentInfoUpdateFailure(error: FormError) {
        // The follow-up runnable still runs after a consent update fails, so the flow continues
        // past the error.
        val runAfterConsentFinished = target as Runnable
        Log.e("UMP", "Consent error: " + error.message)
        runAfterConsentFinished.run()
    }

    // Resets the metrics on the billing repository held in target and yields null as the result.
    override fun call(): Any? {
        (target as BillingRepository).metrics.resetMetrics()
        return null
    }

    // Passes the bundle, which may be null, to the event logger held by the proxy in target.
    override fun logEvent(params: Bundle?) { (target as DeferredProxy).eventLogger.logEvent(params) }
}
