/*
 * Prints every queued label row through one of two printers and reports the result in a snackbar,
 * setting the shared level state before each message. The busy flag is raised first and cleared in
 * finally, so it drops back even when printing throws. In ESC/POS mode each row is expanded into
 * copies by its quantity. Otherwise each row goes to the barcode printer once, carrying its
 * quantity and the printer's price-label image spec.
 */
package snr.keikopos.feature.tools

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

import snr.keikopos.data.AppSettingService
import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.global.ToastLevel
import snr.keikopos.hardware.BarcodeLabelPrinter
import snr.keikopos.hardware.BarcodePrintItem
import snr.keikopos.hardware.PriceLabelItem
import snr.keikopos.hardware.PriceLabelPrinter

/**
 * Cetak seluruh antrian label — ESC/POS lewat [PriceLabelPrinter] bila [modeEscPos],
 * selain itu lewat [BarcodeLabelPrinter] dengan spesifikasi gambar label harga.
 */
internal suspend fun cetakSemua(
    modeEscPos: Boolean,
    antrian: SnapshotStateList<LabelQueueEntity>,
    appSetting: AppSettingService,
    snackbar: SnackbarHostState,
    sedangCetak: MutableState<Boolean>,
    level: MutableState<ToastLevel>,
) {
    sedangCetak.value = true
    try {
        if (modeEscPos) {
            val items = antrian.flatMap { baris ->
                List(baris.qty.coerceAtLeast(1)) {
                    PriceLabelItem(baris.namaBarang, baris.harga, baris.kodeBarang)
                }
            }
            val printer = PriceLabelPrinter(appSetting)
            // Success is judged only by the Boolean from cetak, and the count shown is items.size:
            // rows with qty 2 and 0 give 3 labels.
            if (printer.cetak(items)) {
                level.value = ToastLevel.Success
                snackbar.showSnackbar("${items.size} label harga dikirim ke printer")
            } else {
                level.value = ToastLevel.Danger
                snackbar.showSnackbar(
                    "Cetak gagal: ${printer.lastError ?: "tidak terkirim ke printer"}",
                    duration = SnackbarDuration.Long,
                )
            }
        } else {
            val printer = BarcodeLabelPrinter()
            // If the barcode printer is not configured, the function stops here with a warning and
            // nothing is sent.
            if (!printer.isPrinterConfigured()) {
                level.value = ToastLevel.Warning
                snackbar.showSnackbar(
                    "Printer barcode belum diatur \u2014 atur dulu di Tools > Cetak Barcode",
                    duration = SnackbarDuration.Long,
                )
            } else {
                val printed = printer.printBarcodeItems(
                    antrian.map {
                        BarcodePrintItem(it.kodeBarang, it.namaBarang, it.harga, it.qty)
                    },
                    true,
                    printer.priceLabelImageSpec,
                )
                // A count of zero or less counts as failure, and lastError is shown when set,
                // otherwise a fixed fallback text.
                if (printed > 0) {
                    level.value = ToastLevel.Success
                    snackbar.showSnackbar("$printed label barcode dikirim ke printer")
                } else {
                    level.value = ToastLevel.Danger
                    snackbar.showSnackbar(
                        "Cetak gagal: ${printer.lastError ?: "tidak terkirim ke printer"}",
                        duration = SnackbarDuration.Long,
                    )
                }
            }
        }
    } catch (e: Exception) {
        // An exception from either printer path ends up here, is logged, and its message is shown
        // at Danger level.
        println("LabelHargaPrintScreen: cetak error: ${e.message}")
        level.value = ToastLevel.Danger
        snackbar.showSnackbar("Gagal cetak: ${e.message}")
    } finally {
        sedangCetak.value = false
    }
}
