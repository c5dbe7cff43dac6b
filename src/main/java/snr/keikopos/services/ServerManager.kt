package snr.keikopos.services

import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import java.net.InetSocketAddress
import java.net.NetworkInterface
import java.net.Socket
import snr.keikopos.server.module

object ServerManager {
    private var server: EmbeddedServer<*, *>? = null
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    /** Port server LAN; klien memakai 8080 ([BaseUrl]). Tes memakai port bebas. */
    @Volatile
    var port: Int = 8080

    fun startServer() {
        // Calling start twice is a no-op while a server instance is held.
        if (server != null) return

        try {
            server = embeddedServer(Netty, port = port, host = "0.0.0.0") {
                 module()
            }.also {
                it.start(wait = false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failed start leaves server null so isRunning reports false and a retry is allowed.
            server = null
        }
    }

    fun stopServer() {
        // Allows one second of grace and at most two seconds before forced shutdown.
        server?.stop(1000, 2000)
        server = null
    }

    fun isRunning(): Boolean = server != null
    
    fun isSupported(): Boolean = true

    /** Benar bila server di aplikasi ini mati tetapi port 8080 mesin ini tetap menjawab (proses lain). */
    fun adaServerLainMelayani8080(): Boolean =
        !isRunning() && runCatching { Socket().use { it.connect(InetSocketAddress("127.0.0.1", 8080), 300) } }.isSuccess

    /** Benar bila [ip] menunjuk mesin ini sendiri (loopback atau alamat salah satu antarmukanya). */
    fun apakahAlamatMesinSendiri(ip: String): Boolean {
        val alamat = ip.trim()
        if (alamat.isEmpty()) return false
        if (alamat == "localhost" || alamat.startsWith("127.") || alamat == "0.0.0.0") return true
        return NetworkInterface.getNetworkInterfaces().toList()
            .flatMap { it.inetAddresses.toList() }
            .any { it.hostAddress.substringBefore('%') == alamat }
    }
}
