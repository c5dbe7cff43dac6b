// Stand-in for the program's update server (a host this project cannot have): a plain static HTTP
// server (the JDK's com.sun.net.httpserver) on 127.0.0.1 that serves one local folder, the layout
// FTPUploader puts on the release server: config.xml from ConfigGenerator and the files under app/.
package stubs.update

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress

class UpdateStubServer(val folder: File, port: Int = 0) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    fun start(): UpdateStubServer {
        val akar = folder.canonicalFile
        server.createContext("/") { ex ->
            val berkas = File(akar, ex.requestURI.path.trimStart('/')).canonicalFile
            if (!berkas.isFile || !berkas.path.startsWith(akar.path + File.separator)) {
                ex.sendResponseHeaders(404, -1)
            } else {
                ex.sendResponseHeaders(200, berkas.length())
                ex.responseBody.use { out -> berkas.inputStream().use { it.copyTo(out) } }
            }
            ex.close()
        }
        server.start()
        return this
    }

    fun stop() = server.stop(0)
}

/** Arguments: [folder] [port 8098]. */
fun main(args: Array<String>) {
    val folder = File(args.getOrNull(0) ?: "target/update-server")
    val s = UpdateStubServer(folder, args.getOrNull(1)?.toIntOrNull() ?: 8098).start()
    println("[stub-update] http://127.0.0.1:${s.port}/ -> ${folder.absolutePath}")
    Thread.currentThread().join()
}
