package snr.keikopos.hardware

import java.io.File

actual fun writeToPolePort(comPort: String, text: String) {
    // Writes the text to a per-port file in the temporary directory instead of a serial port.
    try {
        val tmp = System.getProperty("java.io.tmpdir") ?: "."
        // Characters outside letters, digits, underscore and hyphen become underscores, so a port
        // like "/dev/ttyUSB0" maps to "pole__dev_ttyUSB0.txt" inside tmp.
        val f = File(tmp, "pole_${comPort.replace(Regex("[^A-Za-z0-9_-]"), "_")}.txt")
        // Overwrites the whole file on each call, so it holds only the latest text.
        f.writeText(text)
        println("PoleDisplay[${comPort}] -> $text (wrote to ${f.absolutePath})")
    } catch (e: Exception) {
        println("PoleDisplay JVM: gagal menulis ke port $comPort: ${e.message}")
    }
}
