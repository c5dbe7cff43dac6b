/*
 * Shows a report by writing the given HTML to a uniquely named file in a temp subfolder, asking
 * the system browser to open it, and then calling onClose. While this runs, a short waiting
 * message is shown. If any step throws, the error text replaces that message and a button lets the
 * user close by hand. The error state and the effect are both keyed on htmlContent, so new content
 * clears the old error and starts a fresh attempt.
 */
package snr.keikopos.services

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import java.awt.Desktop
import java.io.File
import kotlin.io.writeText

@Composable
fun ReportViewer(htmlContent: String, onClose: () -> Unit) {
    // Keyed on htmlContent so that an error from earlier content does not carry over.
    var errorMessage by remember(htmlContent) { mutableStateOf<String?>(null) }
    LaunchedEffect(htmlContent) {
        try {
            val tmpDir = File(System.getProperty("java.io.tmpdir"), "SolleRo")
            if (!tmpDir.exists()) tmpDir.mkdirs()

            // The millisecond timestamp in the name keeps earlier reports from being overwritten.
            val file = File(tmpDir, "Laporan_${System.currentTimeMillis()}.html")
            file.writeText(htmlContent)

            // Without Desktop support nothing opens, yet no error is set and onClose still runs.
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().browse(file.toURI())
            }
        } catch (e: Exception) {
            // Tampilkan pesan jika gagal membuka, dan tetap di layar ini
            errorMessage = e.message ?: e.toString()
            // Returning here skips onClose, so the error screen stays visible.
            return@LaunchedEffect
        }
        // Kembalikan ke layar sebelumnya setelah memerintahkan browser membuka
        onClose()
    }

    // Layar transisi singkat
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // Copying the delegated state into a local val allows the null check to smart-cast it.
        val error = errorMessage
        if (error != null) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text("Gagal membuka laporan: $error", style = MaterialTheme.typography.bodyLarge)
                Button(onClick = onClose) { Text("Tutup") }
            }
        } else {
            Text("Membuka laporan di browser...", style = MaterialTheme.typography.bodyLarge)
        }
    }
}
