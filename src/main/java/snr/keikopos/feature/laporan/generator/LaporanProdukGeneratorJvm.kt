/*
 * Builds a SolleRo folder path under the JVM temp directory and creates the folder if it is
 * missing.
 */
package snr.keikopos.feature.laporan.generator

import java.io.File

/** Default laporan produk dir (temp) */
fun getDefaultReportDir(): String {
    val dir = File(System.getProperty("java.io.tmpdir") ?: ".", "SolleRo")
    if (!dir.exists()) dir.mkdirs()
    return dir.absolutePath
}

val defaultReportDir: String
    /**
     * The getter reruns that lookup on every read.
     */
    @JvmName("ambilDefaultReportDir") get() = getDefaultReportDir()
