/*
 * Stand-in for the app's backend, for the start command: on loopback at the port of the app's
 * backend_url setting it serves the server list from servers.json beside this file as
 * {"free": [...]}, and the IP details of the caller, whose address is its ip.
 */
package backend

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import org.json.JSONObject

object Backend {
    fun start(port: Int): HttpServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/servers") { reply(it, "{\"free\": ${File("stubs/backend/servers.json").readText()}}") }
        server.createContext("/ip") {
            val caller = it.remoteAddress.address
            reply(it, JSONObject().put("ip", caller.hostAddress).put("isp", caller.hostName).toString())
        }
        server.start()
        return server
    }

    private fun reply(exchange: HttpExchange, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
