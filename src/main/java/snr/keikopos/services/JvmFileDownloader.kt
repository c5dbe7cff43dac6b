/*
 * Downloads a file over HTTP in the background, saves it to the user's Downloads folder and opens
 * it with the desktop's default application, and also opens files already on disk. downloadFile
 * returns at once, and the work runs on Dispatchers.IO inside the caller's scope, so cancelling
 * that scope stops a download that is still running. No result or exception reaches the caller:
 * every failure is only printed to the console.
 */
package snr.keikopos.services

import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import java.awt.Desktop
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import snr.keikopos.db.RepositoryHelper

class JvmFileDownloader(private val scope: CoroutineScope) : FileDownloader {
    /**
     * The HTTP client is shared through RepositoryHelper rather than created here.
     */
    private val client = RepositoryHelper.defaultHttpClient

    override fun downloadFile(url: String, fileName: String, headers: Map<String, String>) {
        scope.launch(Dispatchers.IO) {
            try {
                val response = client.get(url) {
                    // With an empty map, the request goes out with only the client's default
                    // headers.
                    if (headers.isNotEmpty()) {
                        headers.forEach { (key, value) -> header(key, value) }
                    }
                }

                // Only 2xx statuses are saved, so a 404 or 500 skips all file work and is just
                // logged.
                if (response.status.value in 200..299) {
                    val downloadsDir = File(System.getProperty("user.home"), "Downloads")
                    if (!downloadsDir.exists()) {
                        // The result of mkdirs is not checked; if the folder still cannot be
                        // created, the write below fails with an IOException and is reported
                        // there.
                        downloadsDir.mkdirs()
                    }
                    // A file with the same name in Downloads is overwritten.
                    val file = File(downloadsDir, fileName)

                    // Tulis file dengan error handling
                    try {
                        // The whole response body is read into memory as one byte array before it
                        // is written.
                        file.writeBytes(response.body())
                    } catch (e: IOException) {
                        println("JvmFileDownloader: ERROR - Tidak bisa menulis file: ${e.message}. Pastikan file $fileName tidak sedang dibuka di aplikasi lain.")
                        // This ends only this coroutine, so nothing is opened after a failed
                        // write.
                        return@launch
                    }

                    delay(300)

                    // An empty body still produces a zero-length file, but that file is not
                    // opened.
                    if (file.exists() && file.length() > 0) {
                        try {
                            if (Desktop.isDesktopSupported()) {
                                Desktop.getDesktop().open(file)
                            }
                        } catch (e: Exception) {
                            println("JvmFileDownloader: Desktop open failed: ${e.message}")
                            // If this fallback also throws, the outer catch logs it.
                            Runtime.getRuntime().exec(arrayOf("explorer.exe", file.absolutePath))
                        }
                    } else {
                        println("JvmFileDownloader: File validation failed before opening")
                    }
                } else {
                    println("JvmFileDownloader: Server returned error ${response.status}")
                }
            } catch (e: Exception) {
                println("JvmFileDownloader: Error: ${e.message}")
                e.printStackTrace()
            }
        }
    }

    override fun openLocalFile(path: String) {
        try {
            val file = File(path)
            if (file.exists()) {
                if (Desktop.isDesktopSupported()) {
                    Desktop.getDesktop().open(file)
                } else {
                    // When Desktop is unsupported, explorer.exe is launched with the absolute path
                    // instead.
                    Runtime.getRuntime().exec(arrayOf("explorer.exe", file.absolutePath))
                }
            } else {
                println("JvmFileDownloader: File not found: $path")
            }
        } catch (e: Exception) {
            println("JvmFileDownloader: Gagal buka file: ${e.message}")
            e.printStackTrace()
        }
    }
}
