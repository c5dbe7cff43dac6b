/*
 * Implements the image picker on the desktop JVM. When shown, it opens a Swing file chooser that
 * allows several JPG/PNG files and re-encodes each chosen file as JPEG bytes through
 * compressImage. It passes the non-empty list to onImagesCaptured. Cancelling, having no usable
 * image, or any exception calls onDismiss instead.
 */
package snr.sollero.feature.transaksi.pembelian.ocr

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import java.io.File
import javax.imageio.ImageIO
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

@Composable
actual fun OcrImagePickerDialog(
    show: Boolean,
    maxWidth: Int,
    onImagesCaptured: (List<ByteArray>) -> Unit,
    onDismiss: () -> Unit
) {
    // Returning before LaunchedEffect keeps the effect in composition only while show is true, so
    // the Unit-keyed effect runs once each time show becomes true.
    if (!show) return

    LaunchedEffect(Unit) {
        try {
            val chooser = JFileChooser().apply {
                dialogTitle = "Pilih Gambar Faktur (boleh lebih dari satu lembar)"
                fileFilter = FileNameExtensionFilter("Gambar (JPG, PNG)", "jpg", "jpeg", "png")
                isAcceptAllFileFilterUsed = false
                // isMultiSelectionEnabled = true → user bisa pilih beberapa foto sekaligus
                isMultiSelectionEnabled = true
            }

            // A null parent leaves the dialog unanchored. Every result other than APPROVE_OPTION,
            // such as cancel or error, leads to onDismiss.
            val result = chooser.showOpenDialog(null)
            if (result == JFileChooser.APPROVE_OPTION) {
                val selectedFiles = chooser.selectedFiles
                // Files that compressImage cannot read or encode are dropped, so the caller may
                // get fewer images than were selected.
                val bytes = selectedFiles.mapNotNull { file ->
                    compressImage(file, maxWidth)
                }
                if (bytes.isEmpty()) {
                    onDismiss()
                } else {
                    onImagesCaptured(bytes)
                }
            } else {
                onDismiss()
            }
        } catch (e: Exception) {
            println("[OcrImagePicker] Error memilih/membaca gambar: ${e.message}")
            e.printStackTrace()
            onDismiss()
        }
    }
}

private fun compressImage(file: File, maxWidth: Int): ByteArray? {
    return try {
        val original = ImageIO.read(file) ?: run {
            println("[OcrImagePicker] ImageIO.read gagal (null) untuk: ${file.absolutePath}")
            return null
        }

        val width = original.width
        val height = original.height

        // A maxWidth of zero or less turns off resizing.
        val scale = maxWidth > 0 && width > maxWidth
        // Images with alpha are redrawn at their own size onto an RGB canvas for the JPEG writer.
        // For example, 3000x2000 with maxWidth 1000 gives a ratio of 0.333… and a height truncated
        // to 666.
        val image = if (scale || original.colorModel.hasAlpha()) {
            val newWidth = if (scale) maxWidth else width
            val ratio = newWidth.toDouble() / width.toDouble()
            val newHeight = (height * ratio).toInt()
            java.awt.image.BufferedImage(newWidth, newHeight, java.awt.image.BufferedImage.TYPE_INT_RGB).also { resized ->
                val g = resized.createGraphics()
                g.drawImage(original, 0, 0, newWidth, newHeight, null)
                g.dispose()
            }
        } else original

        val output = java.io.ByteArrayOutputStream()
        // If no JPEG writer is registered, next() throws, and the catch below returns null.
        val writer = ImageIO.getImageWritersByFormatName("jpeg").next()
        val params = writer.defaultWriteParam.apply {
            compressionMode = javax.imageio.ImageWriteParam.MODE_EXPLICIT
            compressionQuality = 0.7f
        }
        val ios = ImageIO.createImageOutputStream(output)
        try {
            writer.output = ios
            writer.write(null, javax.imageio.IIOImage(image, null, null), params)
        } finally {
            // The writer and stream are released even if write throws.
            writer.dispose(); ios.close()
        }

        output.toByteArray()
    } catch (e: Exception) {
        println("[OcrImagePicker] Gagal kompres gambar ${file.name}: ${e.message}")
        e.printStackTrace()
        null
    }
}
