/*
 * Provides the desktop JVM image picker. The returned lambda opens a Swing file dialog that is
 * filtered to image extensions. It then copies the chosen file into a folder under the system temp
 * directory and passes the copy's path to onResult. On cancel or on any exception, it passes null
 * instead.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import java.io.File
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

@Composable
actual fun rememberImagePickerLauncher(onResult: (String?) -> Unit): () -> Unit {
    // remember has no keys, so the lambda keeps the onResult from the first composition.
    return remember {
        {
            try {
                val fileChooser = JFileChooser()
                val filter = FileNameExtensionFilter("Images", "jpg", "jpeg", "png", "webp")
                fileChooser.fileFilter = filter
                
                // A null parent centres the dialog, and the call blocks until the user closes it.
                val result = fileChooser.showOpenDialog(null)
                if (result == JFileChooser.APPROVE_OPTION) {
                    val file = File(fileChooser.selectedFile.absolutePath)
                    
                    // Buat temporary directory
                    val cacheDir = File(System.getProperty("java.io.tmpdir"), "sollero_images")
                    cacheDir.mkdirs()
                    
                    // Copy file
                    val cachedFile = File(cacheDir, "barang_gambar_${System.currentTimeMillis()}.jpg")
                    file.copyTo(cachedFile, true)
                    
                    onResult(cachedFile.absolutePath)
                } else {
                    onResult(null)
                }
            } catch (e: Exception) {
                println("Error picking image: ${e.message}")
                onResult(null)
            }
        }
    }
}
