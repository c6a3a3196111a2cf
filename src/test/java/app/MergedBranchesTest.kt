/*
 * Runs merged callback classes through their library branches with real inputs. A local HttpServer
 * checks a gzipped JSON upload through CctTransportBackend. A MatrixCursor checks that rows are
 * grouped into metadata sets. Task outcomes check forwarding to a completion source or a latch. A
 * Holder checks a value handed over once.
 */
package app

import android.database.MatrixCursor
import app.callbacks.FaxCallback
import app.callbacks2.EventStore
import app.deferred.Deferred
import app.dispatch2.CallbackDispatcher
import app.inject.ValueProvider
import app.ui.Holder
import app.ui.PurchaseTask
import com.google.android.datatransport.cct.CctTransportBackend
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.tasks.Tasks
import com.google.firebase.encoders.DataEncoder
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

/** The library branches of the merged classes whose work shows. */
@RunWith(RobolectricTestRunner::class)
class MergedBranchesTest {

    @Test
    fun gzippedJsonRequestIsPostedAndItsAnswerRead() {
        // Port 0 lets the system choose a free port, which is read back later through
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("localhost", 0), 0)
        val received = mutableListOf<String>()
        // The handler records the Content-Type and the unzipped body. It answers with a gzipped
        // JSON body, so the response also has to be unzipped.
        server.createContext("/log") { exchange ->
            received.add(exchange.requestHeaders.getFirst("Content-Type"))
            received.add(GZIPInputStream(exchange.requestBody).reader().readText())
            val body = ByteArrayOutputStream()
            GZIPOutputStream(body).use { it.write("""{"nextRequestWaitMillis":"1500"}""".toByteArray()) }
            exchange.responseHeaders.add("Content-Encoding", "gzip")
            exchange.sendResponseHeaders(200, body.size().toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        try {
            val encoder = DataEncoder { obj, writer ->
                writer.write(JSONObject(obj as Map<*, *>).toString())
                writer.flush()
            }
            val backend = CctTransportBackend(encoder, 5000)
            val request = CctTransportBackend.HttpRequest(
                URL("http://localhost:${server.address.port}/log"), mapOf("event" to "upload"), null,
            )
            // In this test, kind 0 of CallbackDispatcher yields the backend's HttpResponse for the
            // request.
            val response = CallbackDispatcher(0, backend).apply(request) as CctTransportBackend.HttpResponse
            assertEquals(200, response.code)
            // The answer sends nextRequestWaitMillis as the string "1500", and the response holds
            // it as the number 1500.
            assertEquals(1500L, response.nextRequestMillis)
            assertEquals(listOf("application/json", """{"event":"upload"}"""), received)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun cursorRowsAreGroupedById() {
        val cursor = MatrixCursor(arrayOf("id", "key", "value"))
        cursor.addRow(arrayOf<Any>(1L, "a", "x"))
        cursor.addRow(arrayOf<Any>(2L, "b", "y"))
        cursor.addRow(arrayOf<Any>(1L, "c", "z"))
        // Id 2 starts with an entry, to show that new rows join an existing set instead of
        // replacing it.
        val byId = mutableMapOf<Long, MutableSet<EventStore.Metadata>>(2L to mutableSetOf(EventStore.Metadata("old", "v")))
        // Rows 1 and 3 share id 1, so id 1 ends up with both pairs. The callback returns null
        // after filling the map.
        assertNull(FaxCallback(0, byId).apply(cursor))
        assertEquals(setOf(EventStore.Metadata("a", "x"), EventStore.Metadata("c", "z")), byId[1L])
        assertEquals(setOf(EventStore.Metadata("old", "v"), EventStore.Metadata("b", "y")), byId[2L])
    }

    @Test
    fun taskOutcomeIsForwarded() {
        val succeeded = TaskCompletionSource<Any?>()
        // Kind 0 copies a successful result into the completion source and, below, passes on the
        // exact exception of a failure.
        FaxCallback(0, succeeded).then(Tasks.forResult("done"))
        assertEquals("done", succeeded.task.result)

        val failed = TaskCompletionSource<Any?>()
        val error = IOException("offline")
        FaxCallback(0, failed).then(Tasks.forException(error))
        assertSame(error, failed.task.exception)

        // Kind 5 only releases the waiting thread, whatever the outcome.
        val latch = CountDownLatch(1)
        FaxCallback(5, latch).then(Tasks.forException(error))
        assertEquals(0L, latch.count)
    }

    @Test
    fun valueIsProvidedOnlyOnce() {
        val handled = mutableListOf<ValueProvider>()
        val holder = Holder(Deferred.Handler { handled.add(it) })
        val provider = ValueProvider { "value" }
        // A second provider on the same holder throws IllegalStateException, because the holder
        // already has its state.
        PurchaseTask(holder, 0, provider).run()
        assertEquals(listOf(provider), handled)
        assertSame(provider, holder.state)
        assertNull(holder.pending)
        assertThrows(IllegalStateException::class.java) { PurchaseTask(holder, 0, ValueProvider { "again" }).run() }
    }
}
