// Stand-in for the cloud API server of the CLOUD_VPS mode (data sync per tenant, account service),
// which this project cannot have. It runs the program's own server module (the routes the client
// code calls) with one Room database per tenant under its folder, and passes `/auth/...` on to the
// account & licence stand-in (stubs/akun-server), which it starts beside itself. Like that stand-in,
// it never issues a licence.
package stubs.cloud

import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.getDatabaseBuilder
import snr.keikopos.db.sanitizeTenantFolder
import snr.keikopos.server.module
import stubs.akun.AkunStubServer

class CloudStubServer(val port: Int, private val folder: File, val akun: AkunStubServer) {
    private val db = ConcurrentHashMap<String, KeikoDatabase>()
    private var server: EmbeddedServer<*, *>? = null

    /** DB tenant [tenant] di server awan (dibuat kosong pada permintaan pertama). */
    fun dbTenant(tenant: String): KeikoDatabase =
        db.getOrPut(tenant) { getDatabaseBuilder(File(folder, "${sanitizeTenantFolder(tenant)}.db").path).build() }

    fun start(): CloudStubServer {
        folder.mkdirs()
        server = embeddedServer(Netty, port = port, host = "127.0.0.1") {
            module(dbTenant = ::dbTenant, urlAkun = { "http://127.0.0.1:${akun.port}" })
        }.also { it.start(wait = false) }
        return this
    }

    fun stop() {
        server?.stop(100, 500)
        db.values.forEach { it.close() }
        db.clear()
    }
}

/** `CloudStubServer [port] [folder]`: awan di port (bawaan 8095), layanan akun di port + 1. */
fun main(args: Array<String>) {
    val port = args.getOrNull(0)?.toIntOrNull() ?: 8095
    val folder = File(args.getOrNull(1) ?: "target/cloud-stub")
    val akun = AkunStubServer(port + 1).start()
    CloudStubServer(port, folder, akun).start()
    println("[stub-cloud] server awan pengganti di http://127.0.0.1:$port (data: ${folder.absolutePath}); layanan akun di :${port + 1}")
    Thread.currentThread().join()
}
