/*
 * Uploads a local release directory to an FTP server, either from the command line or through
 * runUpload. runUpload connects, logs in and sets passive mode and binary type. It then walks
 * every local file, creates the file's remote folders with ensureRemoteDirs, and stores the file
 * when the remote copy is missing, differs in size, or is the top-level config.xml. Each result is
 * counted as uploaded, skipped or gagal. Only when gagal is empty does bersihkanJarBasi delete
 * component jars under remoteBase/app that the local tree lacks, and the finally block logs out
 * and disconnects.
 */
package snr.keikopos

import java.io.File
import java.io.FileInputStream
import kotlin.system.exitProcess
import org.apache.commons.net.ftp.FTPClient
import org.apache.commons.net.ftp.FTPFile

/**
 * These prefixes mark remote jars in the app folder as cleanup candidates: shared-jvm-1.2.jar
 * matches, while jars with other names are left alone.
 */
private val POLA_JAR_KOMPONEN = listOf("composeApp-jvm-", "shared-jvm-", "server-ktor-jvm-", "updates-jvm-")

fun main(args: Array<String>) {
    // With too few arguments the usage is printed and main returns normally, so the process does
    // not exit with status 2.
    if (args.size < 5) {
        System.err.println("Usage: FTPUploader <localDir> <remoteBase> <host> <user> <password>")
        return
    }
    val localDir = File(args[0])
    val remoteBase = args[1].replace('\\','/')
    val host = args[2]
    val user = args[3]
    val pass = args[4]
    // Dry run is on only when the sixth argument is exactly --dry; any other value is ignored.
    val dryRun = args.getOrNull(5) == "--dry"

    try {
        runUpload(localDir, remoteBase, host, user, pass, dryRun = dryRun, info = { msg -> println(msg) }, error = { msg -> System.err.println(msg) })
    } catch (t: Throwable) {
        // Any throwable that escapes runUpload, such as a refused connection, ends the process
        // with status 2. Problems runUpload reports itself, like a failed login, return normally
        // instead.
        t.printStackTrace()
        exitProcess(2)
    }
}

/**
 * Upload all files under [localDir] to [remoteBase] on FTP [host].
 * The [info] and [error] lambdas are used to report progress.
 */
fun runUpload(localDir: File, remoteBase: String, host: String, user: String, pass: String, dryRun: Boolean = false, info: (String) -> Unit = { println(it) }, error: (String) -> Unit = { System.err.println(it) }) {
    // Validate local dir first
    if (!localDir.exists() || !localDir.isDirectory) {
        error("Local updates directory not found: ${localDir.absolutePath}")
        return
    }

    val client = FTPClient()
    try {
        info("Connecting $host ...")
        client.connect(host)
        val login = client.login(user, pass)
        if (!login) {
            error("FTP login failed for user $user")
            return
        }
        client.enterLocalPassiveMode()
        client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE)

        // The whole tree, nested folders included, is collected first, so the summary count covers
        // every file found.
        val filesToUpload = localDir.walkTopDown().filter { it.isFile }.toList()
        val uploaded = mutableListOf<String>()
        val skipped = mutableListOf<String>()
        val gagal = mutableListOf<String>()

        for (localFile in filesToUpload) {
            // Build path relative to localDir (use '/' as separator on remote)
            val relPath = localFile.relativeTo(localDir).invariantSeparatorsPath
            // If remoteBase already ends with '/', don't insert another slash
            val remotePath = if (remoteBase.endsWith("/")) "$remoteBase$relPath" else "$remoteBase/$relPath"
            // For pub/app/x.jar this gives pub/app. With an empty remoteBase, config.xml maps to
            // /config.xml and remoteDir is empty, which ensureRemoteDirs ignores.
            val remoteDir = remotePath.substringBeforeLast('/')
            ensureRemoteDirs(client, remoteDir)

            // Only the first listing entry is compared, and an empty listing counts as absent.
            val files = client.listFiles(remotePath)
            val remoteFile = files.getOrNull(0)

            val needsUpload = when {
                remoteFile == null -> true // remote missing -> upload
                // This matches only config.xml at the top of localDir; sub/config.xml falls
                // through to the size check.
                relPath.equals("config.xml", ignoreCase = true) -> true // always update config.xml
                // Only sizes are compared, so an edited file of the same length is skipped.
                remoteFile.size != localFile.length() -> true // sizes differ -> re-upload
                else -> false
            }

            if (needsUpload) {
                if (dryRun) {
                    info("[DRY] Would upload: $relPath -> $remotePath")
                    // In a dry run, would-be uploads are counted as uploaded in the summary.
                    uploaded.add(relPath)
                } else {
                    FileInputStream(localFile).use { fis ->
                        val ok = client.storeFile(remotePath, fis)
                        if (ok) {
                            info("Uploaded: $relPath -> $remotePath")
                            uploaded.add(relPath)
                        } else {
                            // A failed store is reported but does not stop the loop; it does skip
                            // the jar cleanup afterwards.
                            error("Failed to upload: $relPath -> $remotePath")
                            gagal.add(relPath)
                        }
                    }
                }
            } else {
                skipped.add(relPath)
            }
        }

        info("--- Upload summary ---")
        info("Total local files scanned: ${filesToUpload.size}")
        info("Uploaded: ${uploaded.size}")
        info("Skipped (unchanged): ${skipped.size}")

        if (gagal.isEmpty()) {
            bersihkanJarBasi(client, remoteBase, localDir, dryRun, info, error)
        } else {
            error("Stale jar cleanup skipped: ${gagal.size} upload(s) failed")
        }
    } finally {
        if (client.isConnected) {
            // Errors from logging out or disconnecting are swallowed, so they cannot replace an
            // exception thrown in the try block.
            try { client.logout() } catch (_: Exception) {}
            try { client.disconnect() } catch (_: Exception) {}
        }
    }
}

/**
 * Jar "komponen" (composeApp-jvm-*, shared-jvm-*, ...) punya nama berkas
 * yang menyertakan versi, jadi naik versi meninggalkan berkas lama di remote.
 * Hapus jar komponen di `<remoteBase>/app` yang tidak ada di rilis lokal ini.
 * Jar yang namanya tidak diawali salah satu pola komponen tidak disentuh.
 */
private fun bersihkanJarBasi(client: FTPClient, remoteBase: String, localDir: File, dryRun: Boolean, info: (String) -> Unit, error: (String) -> Unit) {
    val appDir = remoteBase.trimEnd('/') + "/app"
    // Only names are kept, so a local file with the same name at any depth protects the remote
    // jar.
    val berkasRilisIni = localDir.walkTopDown().filter { it.isFile }.map { it.name }.toSet()
    val daftarRemote = try {
        // A null listing becomes empty and folders are dropped; a listing exception ends cleanup
        // without throwing.
        client.listFiles(appDir)?.filter { it.isFile }.orEmpty()
    } catch (e: Exception) {
        error("Tidak bisa membaca daftar $appDir: ${e.message}")
        return
    }
    val kandidat = daftarRemote.filter { f -> POLA_JAR_KOMPONEN.any { f.name.startsWith(it) } }
    val basi = kandidat.filter { it.name !in berkasRilisIni }
    if (basi.isEmpty()) {
        info("Tidak ada jar basi di $appDir")
        return
    }
    var dihapus = 0
    for (f in basi) {
        val path = "$appDir/${f.name}"
        // A dry run deletes nothing, so the last line reports 0 deleted out of the candidates.
        if (dryRun) {
            info("[DRY] Would delete stale jar: $path")
            continue
        }
        if (client.deleteFile(path)) {
            dihapus += 1
            info("Deleted stale jar: ${f.name}")
        } else {
            error("Gagal menghapus jar basi: $path")
        }
    }
    info("Jar basi dihapus: $dihapus dari ${basi.size} kandidat")
}

private fun ensureRemoteDirs(client: FTPClient, remoteDir: String) {
    if (remoteDir.isEmpty() || remoteDir == "/") return
    // Split into parts and create each part incrementally
    val asal = client.printWorkingDirectory()
    // A relative path is joined to the current directory, so /home/u plus pub/app gives
    // /home/u/pub/app. If the current directory is unknown, the loop still puts a slash before
    // each part.
    val penuh = if (remoteDir.startsWith("/") || asal == null) remoteDir else asal.trimEnd('/') + "/" + remoteDir
    val parts = penuh.trimStart('/').split('/')
    var path = ""
    for (p in parts) {
        path += "/$p"
        // Changing into each segment tests whether it exists. makeDirectory runs only when that
        // fails, and a failed creation is not reported.
        if (!client.changeWorkingDirectory(path)) {
            val created = client.makeDirectory(path)
            if (created) {
                client.changeWorkingDirectory(path)
            }
        }
    }
    // Going back to the starting directory keeps the relative paths later given to listFiles and
    // storeFile resolving from the same place.
    if (asal != null) client.changeWorkingDirectory(asal)
}
