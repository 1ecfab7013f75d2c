/*
 * Stand-in backend (stub server) for local runs and tests; not part of the app. It serves, on
 * 127.0.0.1, the app's /api/1.00/ service, the security API (api/security/..., api/system/time),
 * the captcha API, the book files and the trial-reading page, from in-memory state seeded by stubs/server/data.json.
 * Start it in-process with StubServer.start(port) (stop() ends it) or standalone with main.
 */
package stubserver

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.Executors

class StubServer private constructor(private val http: HttpServer, val state: StubState) {
    val port: Int get() = http.address.port
    /** Host root: the security and captcha APIs and /Books/ hang off it, the Retrofit service off api/1.00/. */
    val baseUrl: String get() = "http://127.0.0.1:$port/"
    val apiBaseUrl: String get() = baseUrl + "api/1.00/"
    private val executor = Executors.newFixedThreadPool(8)
    private val security = StubSecurity(state)
    private val api = StubApi(state, security)

    private fun install() {
        http.executor = executor
        http.createContext("/") { ex ->
            val call = Call(ex)
            try {
                val reply = security.versionGate(call) ?: route(call)
                call.send(reply)
            } catch (e: BadRequest) {
                call.send(Reply.json(400, mapOf("error" to mapOf("code" to "BAD_REQUEST", "message" to e.message))))
            } catch (e: Exception) {
                System.err.println("stub server: ${call.method} ${call.path}: $e")
                call.send(Reply.json(500, JsonObject().apply { addProperty("success", false) }))
            } finally {
                ex.close()
            }
        }
        http.start()
    }

    private fun route(call: Call): Reply {
        val p = call.path
        return when {
            p.startsWith("/api/1.00/") -> api.handle(call, p.removePrefix("/api/1.00/").trim('/').split('/'))
            p.startsWith("/api/") -> security.handle(call, p.removePrefix("/api/").trim('/').split('/'))
            p.startsWith("/captcha/") -> security.captcha(call, p.removePrefix("/captcha/").trim('/'))
            p.startsWith("/qr/") -> security.qrPage(call, p.removePrefix("/qr/").trim('/'))
            p.startsWith("/stub/") -> api.stubOnly(call, p.removePrefix("/stub/").trim('/').split('/'))
            p == "/authorize/apple/android/callback" -> api.appleCallback(call)
            p == "/preview" -> api.preview(call)
            p.startsWith("/Books/") || p.startsWith("/images/") -> state.files.serve(call)
            else -> Reply.notFound()
        }
    }

    fun stop() {
        http.stop(0)
        executor.shutdownNow()
    }

    companion object {
        const val DEFAULT_PORT = 8765

        /** The data file in the project (stubs/server/data.json), or the stub.data system property. */
        @JvmStatic
        fun defaultDataFile(): File =
            File(System.getProperty("stub.data") ?: "stubs/server/data.json")

        /** Port 0 takes any free port; baseUrl tells which. */
        @JvmStatic
        @JvmOverloads
        fun start(port: Int = DEFAULT_PORT, dataFile: File = defaultDataFile()): StubServer {
            val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 50)
            val server = StubServer(http, StubState.load(dataFile))
            server.install()
            return server
        }

        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: DEFAULT_PORT
            val server = start(port, args.getOrNull(1)?.let { File(it) } ?: defaultDataFile())
            println("Stub server listening on ${server.baseUrl} (API ${server.apiBaseUrl}); Ctrl-C stops it")
        }
    }
}

val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

/** One HTTP exchange: path, query and body parameters (form or JSON), headers. */
class Call(val ex: HttpExchange) {
    val method: String = ex.requestMethod.uppercase()
    val path: String = ex.requestURI.rawPath.split('/').joinToString("/") { URLDecoder.decode(it, "UTF-8") }
    val rawPath: String = ex.requestURI.rawPath
    val query: Map<String, String> = parseForm(ex.requestURI.rawQuery ?: "")
    val rawBody: String = ex.requestBody.readBytes().toString(Charsets.UTF_8)
    val isJson: Boolean = header("Content-Type")?.contains("json") == true ||
        rawBody.trimStart().startsWith("{")
    val json: JsonObject? = if (isJson && rawBody.isNotBlank()) runCatching { JsonParser.parseString(rawBody).asJsonObject }.getOrNull() else null
    /** Body fields as text; a JSON body's values are flattened to their text. */
    val form: Map<String, String> = json?.entrySet()?.associate { (k, v) -> k to text(v) } ?: parseForm(rawBody)
    /** Host the client used, so URLs given back point at this server. */
    val host: String = "http://" + (header("Host") ?: "127.0.0.1:${ex.localAddress.port}") + "/"

    fun header(name: String): String? = ex.requestHeaders.getFirst(name)
    fun field(name: String): String? = form[name] ?: query[name]
    fun need(name: String): String = field(name) ?: throw BadRequest("missing $name")

    fun send(reply: Reply) {
        reply.headers.forEach { (k, v) -> ex.responseHeaders.add(k, v) }
        ex.responseHeaders.set("Content-Type", reply.type)
        if (method == "HEAD") {
            ex.sendResponseHeaders(reply.status, -1)
            return
        }
        ex.sendResponseHeaders(reply.status, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
        ex.responseBody.use { it.write(reply.body) }
    }

    companion object {
        fun text(v: JsonElement): String = when {
            v.isJsonNull -> ""
            v.isJsonPrimitive -> v.asString
            else -> v.toString()
        }

        fun parseForm(s: String): Map<String, String> = s.split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            val k = if (i < 0) it else it.substring(0, i)
            val v = if (i < 0) "" else it.substring(i + 1)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }
}

class BadRequest(message: String) : Exception(message)

class Reply(val status: Int, val type: String, val body: ByteArray, val headers: Map<String, String> = emptyMap()) {
    companion object {
        fun json(status: Int, value: Any?, headers: Map<String, String> = emptyMap()) =
            Reply(status, "application/json; charset=utf-8", gson.toJson(value).toByteArray(), headers)

        fun ok(value: Any?) = json(200, value)
        fun notFound() = json(404, mapOf("success" to false, "error" to mapOf("code" to "NOT_FOUND", "message" to "not found")))
        fun bytes(type: String, body: ByteArray, headers: Map<String, String> = emptyMap()) = Reply(200, type, body, headers)
        fun html(body: String) = Reply(200, "text/html; charset=utf-8", body.toByteArray())
    }
}
