/*
 * Opens a desktop Swing file chooser while show is true and ends each run by calling onFilePicked
 * with the chosen spreadsheet's absolute path or calling onDismiss.
 */
package snr.keikopos.feature.transaksi.pembelian.ocr

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter

@Composable
actual fun ExcelImportPickerDialog(
    show: Boolean,
    onFilePicked: (filePath: String) -> Unit,
    onDismiss: () -> Unit
) {
    if (!show) return

    // The key never changes, so the chooser opens once per entry into composition and not again
    // while show stays true.
    LaunchedEffect(Unit) {
        try {
            val chooser = JFileChooser().apply {
                dialogTitle = "Pilih File Excel"
                fileFilter = FileNameExtensionFilter(
                    "File Excel (XLSX, XLS, CSV)",
                    "xlsx", "xls", "csv"
                )
                // Removing the all-files option leaves only xlsx, xls and csv selectable.
                isAcceptAllFileFilterUsed = false
            }

            val result = chooser.showOpenDialog(null)
            if (result == JFileChooser.APPROVE_OPTION) {
                val selectedFile = chooser.selectedFile
                // A missing or zero-byte file is treated like cancelling and is never passed on.
                if (selectedFile.exists() && selectedFile.length() > 0) {
                    onFilePicked(selectedFile.absolutePath)
                } else {
                    println("[ExcelImportPicker] File kosong atau tidak ditemukan")
                    onDismiss()
                }
            } else {
                onDismiss()
            }
        } catch (e: Exception) {
            println("[ExcelImportPicker] Error memilih file: ${e.message}")
            e.printStackTrace()
            onDismiss()
        }
    }
}
