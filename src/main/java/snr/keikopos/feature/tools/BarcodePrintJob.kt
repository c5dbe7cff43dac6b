/*
 * Sends the selected items to the configured barcode label printer and reports the result in a
 * snackbar. It sets the shared toast level before each message so the host draws it in the
 * matching style. The steps run in order: check that a printer is configured, turn each selection
 * into a print item with its quantity multiplied by the copy count, print, then show a success,
 * failure or exception message.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.BarcodeLabelPrinter
import snr.keikopos.hardware.BarcodePrintItem
import snr.keikopos.hardware.LabelSpec
import snr.keikopos.models.v_BarangModel

/**
 * Cetak barcode untuk semua item yang dipilih.
 */
suspend fun printBarcodes(
    snackbarHostState: SnackbarHostState,
    selectedItems: SnapshotStateMap<String, Pair<v_BarangModel, Int>>,
    showPrice: Boolean,
    spec: LabelSpec,
    lastSnackbarLevel: MutableState<ToastLevel>,
    jumlahCetak: Int
) {
    try {
        val printer = BarcodeLabelPrinter()

        // Without a configured printer it stops here, so nothing is mapped or sent.
        if (!printer.isPrinterConfigured()) {
            lastSnackbarLevel.value = ToastLevel.Warning
            snackbarHostState.showSnackbar("Printer barcode belum diatur. Pilih printer di atas.")
            return
        }

        // The copy count is raised to at least 1. An item tapped twice with jumlahCetak 3 gives
        // qty 6, and with jumlahCetak 0 it gives qty 2.
        val printItems = selectedItems.values.map { (item, qty) ->
            BarcodePrintItem(
                kode = item.kode,
                nama = item.nama ?: item.kode,
                harga = item.harga ?: 0.0,
                qty = qty * jumlahCetak.coerceAtLeast(1)
            )
        }

        val totalPrinted = printer.printBarcodeItems(printItems, showPrice, spec)
        // A count of zero is treated as failure. When the printer reports no lastError, a fixed
        // text is shown instead.
        if (totalPrinted > 0) {
            lastSnackbarLevel.value = ToastLevel.Success
            snackbarHostState.showSnackbar("$totalPrinted label barcode dikirim ke printer")
        } else {
            lastSnackbarLevel.value = ToastLevel.Danger
            val lastError = printer.lastError ?: "tidak terkirim ke printer"
            snackbarHostState.showSnackbar("Cetak gagal: $lastError", duration = SnackbarDuration.Long)
        }
    } catch (e: Exception) {
        // Exceptions from setup, mapping or printing all end here with the same danger-level
        // snackbar.
        println("BarcodePrintScreen: print error: ${e.message}")
        lastSnackbarLevel.value = ToastLevel.Danger
        snackbarHostState.showSnackbar("Gagal cetak: ${e.message}")
    }
}
