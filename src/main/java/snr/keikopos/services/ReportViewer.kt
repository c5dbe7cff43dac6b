package snr.keikopos.services

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.awt.Desktop
import java.io.File
import kotlin.io.writeText

@Composable
fun ReportViewer(htmlContent: String, onClose: () -> Unit) {
    // Keyed on htmlContent, so a new report string restarts the effect and writes a fresh file;
    // recomposition with the same content does not reopen the browser.
    LaunchedEffect(htmlContent) {
        try {
            // The folder sits under the JVM temp directory, which differs per operating system.
            val tmpDir = File(System.getProperty("java.io.tmpdir"), "SolleRo")
            if (!tmpDir.exists()) tmpDir.mkdirs()

            // The millisecond timestamp keeps each report in its own file, so files build up in
            // the temp folder and are never removed here.
            val file = File(tmpDir, "Laporan_${System.currentTimeMillis()}.html")
            file.writeText(htmlContent)

            // Without desktop support the file is still written but nothing opens, and onClose
            // still runs.
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(file.toURI())
            }
        } catch (e: Exception) {
            // Abaikan jika gagal membuka
        }
        // Kembalikan ke layar sebelumnya setelah memerintahkan browser membuka
        onClose()
    }

    // Layar transisi singkat
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Text("Membuka laporan di browser...", style = MaterialTheme.typography.bodyLarge)
    }
}
