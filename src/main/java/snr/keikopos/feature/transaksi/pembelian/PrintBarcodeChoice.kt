/*
 * Remembers a suspend action that prints labels for a single chosen barcode on a new
 * BarcodeLabelPrinter, then passes the outcome to printLabelResult for the snackbar. The action is
 * rebuilt only when one of its five inputs changes.
 */
package snr.keikopos.feature.transaksi.pembelian

import snr.keikopos.feature.master.printLabelResult
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import snr.keikopos.hardware.BarcodeLabelPrinter
import snr.keikopos.hardware.BarcodePrintItem
import snr.keikopos.hardware.LabelSpec

@Composable
fun rememberPrintBarcodeChoice(
    choice: PembelianBarcodeChoice,
    jumlahCetak: Int,
    showPrice: Boolean,
    spec: LabelSpec,
    snackbarHostState: SnackbarHostState
): suspend () -> Unit {
    return remember(choice, jumlahCetak, showPrice, spec, snackbarHostState) {
        suspend {
            val printer = BarcodeLabelPrinter()
            // The label count is choice.count times jumlahCetak, with jumlahCetak raised to at
            // least 1. A count of 3 with jumlahCetak 0 prints 3 labels, and with jumlahCetak 2
            // prints 6.
            val printed = printer.printBarcodeItems(
                listOf(
                    BarcodePrintItem(
                        choice.barcode,
                        choice.nama,
                        choice.harga,
                        choice.count * jumlahCetak.coerceAtLeast(1)
                    )
                ),
                showPrice,
                spec
            )
            printLabelResult(snackbarHostState, printed, printer)
            Unit
        }
    }
}
