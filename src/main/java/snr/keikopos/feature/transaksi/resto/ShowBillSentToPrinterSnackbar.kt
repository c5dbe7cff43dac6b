/*
 * Shows the bill-sent-to-printer snackbar, suspending the caller until it is dismissed.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.material3.SnackbarHostState

internal suspend fun showBillSentToPrinterSnackbar(
    snackbarHostState: SnackbarHostState,
) {
    snackbarHostState.showSnackbar("Bill dikirim ke printer")
}
