// Plain stand-in for the app's update server (not part of the app, not rebuilt): an HTTP server on
// 127.0.0.1 that serves the update-info JSON and the APK file a test or a run gives it.
package fr.alvatro.vibeandseek.stubs.update

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress

class UpdateServerStandIn(port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The update-info JSON served at /update.json; null answers 404. */
    @Volatile
    var updateInfoJson: String? = null

    /** The APK served at /app.apk; null answers 404. */
    @Volatile
    var apk: ByteArray? = null

    /** Number of requests answered, whatever their path. */
    @Volatile
    var requests = 0
        private set

    val port: Int get() = server.address.port
    val updateInfoUrl: String get() = "http://127.0.0.1:$port/update.json"
    val apkUrl: String get() = "http://127.0.0.1:$port/app.apk"

    init {
        server.createContext("/update.json") { exchange ->
            exchange.respond(updateInfoJson?.toByteArray(), "application/json")
        }
        server.createContext("/app.apk") { exchange ->
            exchange.respond(apk, "application/vnd.android.package-archive")
        }
    }

    private fun com.sun.net.httpserver.HttpExchange.respond(body: ByteArray?, type: String) {
        requests++
        if (body == null) {
            sendResponseHeaders(404, -1)
        } else {
            responseHeaders.add("Content-Type", type)
            sendResponseHeaders(200, body.size.toLong())
            responseBody.use { it.write(body) }
        }
        close()
    }

    fun start(): UpdateServerStandIn = apply { server.start() }

    fun stop() = server.stop(0)
}
