package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.hardware.PrinterManager

/**
 * Muat daftar printer yang terdeteksi oleh sistem.
 */
suspend fun loadAvailablePrinters(
    printerManager: PrinterManager,
    availablePrinters: MutableState<List<String>>
) {
    try {
        // Any exception leaves the previous list in place, so a failed scan never clears printers
        // the user already sees.
        availablePrinters.value = printerManager.getAvailablePrinters()
    } catch (e: Exception) {
        // Bila gagal, daftar printer dibiarkan seperti semula
    }
}
