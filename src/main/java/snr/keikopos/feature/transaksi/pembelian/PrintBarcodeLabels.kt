package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.feature.master.printLabelResult
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import snr.keikopos.hardware.BarcodeLabelPrinter
import snr.keikopos.hardware.BarcodePrintItem
import snr.keikopos.hardware.LabelSpec
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Builds one print item per purchase detail (one label per unit bought, its qty, times jumlahCetak)
 * and sends them to the label printer, reporting the outcome in a snackbar.
 */
@Composable
fun rememberPrintBarcodeLabels(
    barcodeItems: List<BeliDetailModel>,
    showPrice: Boolean,
    spec: LabelSpec,
    snackbarHostState: SnackbarHostState,
    rs: RepositorySwitcher,
    jumlahCetak: Int
): suspend () -> Unit {
    return remember(
        barcodeItems,
        showPrice,
        spec,
        snackbarHostState,
        rs,
        jumlahCetak
    ) {
        suspend {
            val printItems = buildList {
                barcodeItems.forEach { detail ->
                    val kode = detail.kodeBarang ?: return@forEach
                    // The code doubles as the label name when the name is missing.
                    val nama = detail.namaBarang ?: kode
                    // Price falls back to 0 when the lookup fails or the item is unknown
                    val harga = try {
                        rs.barangRepository.getBarangByKode(kode)?.harga ?: 0.0
                    } catch (_: Exception) {
                        0.0
                    }
                    add(
                        BarcodePrintItem(
                            kode,
                            nama,
                            harga,
                            (detail.qty ?: 0.0).toInt().coerceAtLeast(1) * jumlahCetak.coerceAtLeast(1)
                        )
                    )
                }
            }
            // An empty list sends nothing and shows no message.
            if (printItems.isNotEmpty()) {
                val printer = BarcodeLabelPrinter()
                val printed = printer.printBarcodeItems(printItems, showPrice, spec)
                printLabelResult(snackbarHostState, printed, printer)
            }
        }
    }
}
