// Stand-in for the release FTP server that FTPUploader and FTPUploaderGui upload to (a host this
// project cannot have): Apache MINA FtpServer from Maven Central, run on a loopback address of this
// machine, with one user whose home folder is a local folder. The uploader connects to the FTP port
// (21), so the stand-in listens there: binding it needs root (or a lowered
// net.ipv4.ip_unprivileged_port_start). Any address in 127.0.0.0/8 reaches this machine, so runs
// and tests may each take their own.
package stubs.ftp

import java.io.File
import org.apache.ftpserver.FtpServer
import org.apache.ftpserver.FtpServerFactory
import org.apache.ftpserver.listener.ListenerFactory
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory
import org.apache.ftpserver.usermanager.impl.BaseUser
import org.apache.ftpserver.usermanager.impl.WritePermission

class FtpStubServer(val alamat: String, val home: File, val user: String, val password: String, val port: Int = 21) {
    private var server: FtpServer? = null

    fun start(): FtpStubServer {
        home.mkdirs()
        val users = PropertiesUserManagerFactory().createUserManager()
        users.save(BaseUser().also {
            it.name = user
            it.password = password
            it.homeDirectory = home.absolutePath
            it.authorities = listOf(WritePermission())
        })
        val factory = FtpServerFactory()
        factory.addListener("default", ListenerFactory().also { it.serverAddress = alamat; it.port = port }.createListener())
        factory.userManager = users
        server = factory.createServer().also { it.start() }
        return this
    }

    fun stop() {
        server?.stop()
        server = null
    }
}

/** Arguments: [address 127.0.0.1] [home folder] [user] [password]. */
fun main(args: Array<String>) {
    val alamat = args.getOrNull(0) ?: "127.0.0.1"
    val home = File(args.getOrNull(1) ?: "target/ftp-home")
    val user = args.getOrNull(2) ?: "rilis"
    val password = args.getOrNull(3) ?: "rahasia"
    FtpStubServer(alamat, home, user, password).start()
    println("[stub-ftp] ftp://$user@$alamat:21 -> ${home.absolutePath}")
    Thread.currentThread().join()
}
