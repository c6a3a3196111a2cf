// Stands in for the app's backend (accounts, purchases, push tokens, fax upload and history), which
// can't be had here. It keeps everything in memory, stores each uploaded PDF in the folder it is
// given and counts its pages with PDFBox; faxes are recorded, not sent over the phone network.
// Start: BackendServer.main(port, folder), or in-process BackendServer.start(port, folder) / stop().
package server

import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.nio.file.Files
import java.time.ZoneOffset
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import org.apache.pdfbox.Loader

object BackendServer {
    private class User(val id: Int, val email: String, val password: String, val token: String) {
        var subscription: Map<String, Any>? = null
        var purchaseToken: String? = null
        val pushTokens = LinkedHashSet<String>()
    }

    private class Fax(val id: Int, val userId: Int, val number: String, val fileName: String, val file: File, val pages: Int, val created: String) {
        var status = "sent"
        var updated = created
    }

    private class Refusal(val code: Int, message: String) : Exception(message)

    private val json = Moshi.Builder().build().adapter(Any::class.java)
    private val dates = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private val users = ArrayList<User>()
    private val faxes = ArrayList<Fax>()
    private var http: HttpServer? = null
    private lateinit var folder: File

    /** Arguments: port (default 8080) and the folder for uploaded PDFs (default a new temporary one). */
    @JvmStatic
    fun main(args: Array<String>) {
        val port = start(args.getOrNull(0)?.toInt() ?: 8080, args.getOrNull(1)?.let(::File))
        println("Backend stand-in listening on http://localhost:$port/")
    }

    /** Starts with no data on [port] (0 picks a free one) and returns the port. */
    @JvmStatic
    @JvmOverloads
    @Synchronized
    fun start(port: Int = 0, uploads: File? = null): Int {
        stop()
        users.clear()
        faxes.clear()
        folder = uploads ?: Files.createTempDirectory("fax-uploads").toFile()
        folder.mkdirs()
        val server = HttpServer.create(InetSocketAddress("localhost", port), 0)
        server.createContext("/") { exchange ->
            try {
                answer(exchange)
            } finally {
                exchange.close()
            }
        }
        server.start()
        http = server
        return server.address.port
    }

    @JvmStatic
    @Synchronized
    fun stop() {
        http?.stop(0)
        http = null
    }

    /** Admin call for tests: sets the status (sent, failed, outbox, pending) of fax [id]. */
    @JvmStatic
    @Synchronized
    fun setFaxStatus(id: Int, status: String) {
        val fax = faxes.first { it.id == id }
        fax.status = status
        fax.updated = now()
    }

    private fun now() = ZonedDateTime.now(ZoneOffset.UTC).format(dates)

    private fun answer(exchange: HttpExchange) {
        var code = 200
        val reply: Any? = try {
            synchronized(this) { route(exchange.requestMethod + " " + exchange.requestURI.path, exchange) }
        } catch (e: Refusal) {
            code = e.code
            mapOf("error" to e.message)
        } catch (e: Exception) {
            // A body that is no JSON object, or a field of the wrong type.
            code = 400
            mapOf("error" to e.toString())
        }
        val bytes = json.toJson(reply).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(call: String, exchange: HttpExchange): Any? = when (call) {
        "POST /auth/register" -> {
            val body = body(exchange)
            val email = text(body, "username")
            val password = text(body, "password")
            if (users.any { it.email.equals(email, ignoreCase = true) }) throw Refusal(409, "E-mail already taken")
            val user = User(users.size + 1, email, password, UUID.randomUUID().toString())
            users.add(user)
            (body["google_purchase"] as Map<*, *>?)?.let { link(user, it) }
            authorized(user)
        }
        "POST /auth/login" -> {
            val body = body(exchange)
            val user = users.firstOrNull { it.email.equals(text(body, "username"), ignoreCase = true) }
            if (user == null || user.password != text(body, "password")) throw Refusal(401, "Wrong e-mail or password")
            authorized(user)
        }
        "POST /auth/receipts" -> {
            val tokens = body(exchange)["purchaseTokens"] as List<*>? ?: emptyList<Any>()
            authorized(users.firstOrNull { it.purchaseToken != null && it.purchaseToken in tokens }
                ?: throw Refusal(404, "No account holds these purchases"))
        }
        "POST /push-tokens" -> {
            val user = user(exchange)
            user.pushTokens.add(text(body(exchange), "fcm_token"))
            mapOf("push_tokens" to user.pushTokens.size)
        }
        "GET /user" -> userModel(user(exchange))
        "POST /user/purchase" -> {
            val user = user(exchange)
            link(user, body(exchange))
            userModel(user)
        }
        "POST /faxes" -> upload(user(exchange), exchange)
        "GET /faxes" -> {
            val user = user(exchange)
            faxes.filter { it.userId == user.id }.map(::history)
        }
        else -> throw Refusal(404, "No such call: $call")
    }

    private fun body(exchange: HttpExchange): Map<*, *> =
        json.fromJson(exchange.requestBody.readBytes().decodeToString()) as Map<*, *>? ?: emptyMap<Any, Any>()

    private fun text(body: Map<*, *>, name: String): String =
        (body[name] as String?)?.takeIf { it.isNotBlank() } ?: throw Refusal(400, "Missing $name")

    /** The user of the Authorization header ("Bearer <token>" or the bare token). */
    private fun user(exchange: HttpExchange): User {
        val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")?.trim()
        if (token.isNullOrEmpty()) throw Refusal(401, "Missing token")
        return users.firstOrNull { it.token == token } ?: throw Refusal(401, "Unknown token")
    }

    /** The purchase becomes the user's subscription, valid for the period its sku names. */
    private fun link(user: User, purchase: Map<*, *>) {
        val sku = text(purchase, "sku")
        val from = ZonedDateTime.now(ZoneOffset.UTC)
        val to = when {
            "week" in sku -> from.plusWeeks(1)
            "year" in sku -> from.plusYears(1)
            else -> from.plusMonths(1)
        }
        user.purchaseToken = text(purchase, "purchase_token")
        user.subscription = mapOf(
            "package" to mapOf("bundle_id" to text(purchase, "bundle_id"), "sku" to sku, "pages" to 0),
            "valid_from" to from.format(dates),
            "valid_to" to to.format(dates),
        )
    }

    private fun authorized(user: User) = mapOf("token" to user.token, "user" to userModel(user))

    private fun userModel(user: User) = mapOf(
        "id" to user.id.toString(), "email" to user.email, "username" to user.email, "subscription" to user.subscription,
    )

    private fun upload(user: User, exchange: HttpExchange): Any {
        val parts = multipart(exchange)
        val pdf = parts["pdf"] ?: throw Refusal(400, "Missing pdf")
        val number = parts["to_number"]?.decodeToString()?.takeIf { it.matches(Regex("\\+?[0-9]{6,15}")) }
            ?: throw Refusal(400, "Not a fax number")
        val name = parts["file_name"]?.decodeToString()?.takeIf { it.isNotBlank() } ?: throw Refusal(400, "Missing file_name")
        val pages = try {
            Loader.loadPDF(pdf).use { it.numberOfPages }
        } catch (e: java.io.IOException) {
            throw Refusal(400, "Not a PDF")
        }
        val id = faxes.size + 1
        val file = File(folder, "$id.pdf")
        file.writeBytes(pdf)
        val fax = Fax(id, user.id, number, name, file, pages, now())
        faxes.add(fax)
        return history(fax)
    }

    private fun history(fax: Fax) = mapOf(
        "id" to fax.id, "to_number" to fax.number, "delete_after_sent" to false, "file" to fax.file.name,
        "filename" to fax.fileName, "num_of_pages" to fax.pages, "status" to fax.status,
        "created_at" to fax.created, "updated_at" to fax.updated, "user" to fax.userId,
    )

    /** The parts of a multipart/form-data body by name. */
    private fun multipart(exchange: HttpExchange): Map<String, ByteArray> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
        if (boundary.isNullOrEmpty()) throw Refusal(400, "Not a multipart body")
        // ISO-8859-1 maps each byte to one char and back, so binary parts survive the split.
        val body = String(exchange.requestBody.readBytes(), Charsets.ISO_8859_1)
        val parts = HashMap<String, ByteArray>()
        for (part in body.split("--$boundary").drop(1).dropLast(1)) {
            val headers = part.substringBefore("\r\n\r\n")
            val name = Regex("name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1) ?: continue
            parts[name] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return parts
    }
}
