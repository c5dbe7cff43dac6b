/*
 * Returns the absolute path of a SolleRo folder under the JVM temp directory (or "." if unset),
 * creating it when missing.
 */
package snr.keikopos.feature.laporan

import java.io.File

actual fun getTempDir(): String {
    val tmpDir = System.getProperty("java.io.tmpdir") ?: "."
    val appDir = File(tmpDir, "SolleRo")
    if (!appDir.exists()) appDir.mkdirs()
    return appDir.absolutePath
}
