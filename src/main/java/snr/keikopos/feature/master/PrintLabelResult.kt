/*
 * Shows a barcode-label print outcome as a snackbar, with a short duration on success and a long
 * one on failure.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import snr.keikopos.hardware.BarcodeLabelPrinter

/** Tampilkan hasil cetak label barcode sebagai snackbar. */
internal suspend fun printLabelResult(
    snackbarHostState: SnackbarHostState,
    total: Int,
    printer: BarcodeLabelPrinter
) {
    // Any total of zero or below counts as failure and shows printer.lastError, or a fixed
    // fallback when that is null.
    val msg = if (total > 0) "$total label barcode dikirim ke printer" else "Cetak gagal: ${printer.lastError ?: "tidak terkirim ke printer"}"
    snackbarHostState.showSnackbar(
        message = msg,
        duration = if (total > 0) SnackbarDuration.Short else SnackbarDuration.Long
    )
}
