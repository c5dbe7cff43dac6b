/*
 * Shows a Swing open dialog filtered to jpg, jpeg, png and webp files, and returns the chosen
 * absolute path, or null on cancel or error.
 */
package snr.keikopos.feature.transaksi.resto

import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

actual fun pickImageFile(): String? = try {
    val chooser = JFileChooser()
    chooser.fileFilter = FileNameExtensionFilter("Images", "jpg", "jpeg", "png", "webp")
    if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION)
        chooser.selectedFile.absolutePath else null
} catch (e: Exception) {
    println("Error picking image: ${e.message}")
    null
}
