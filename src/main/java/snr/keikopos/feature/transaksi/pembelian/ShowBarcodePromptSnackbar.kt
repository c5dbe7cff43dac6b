/*
 * Remembers a suspend action that shows a long snackbar asking whether to print barcode labels. It
 * opens the barcode dialog only when the user taps the CETAK action.
 */
package snr.keikopos.feature.transaksi.pembelian

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun rememberShowBarcodePromptSnackbar(
    snackbarHostState: SnackbarHostState,
    showBarcodeDialog: MutableState<Boolean>
): suspend () -> Unit {
    return remember(snackbarHostState, showBarcodeDialog) {
        suspend {
            // Suspends until the snackbar ends. With withDismissAction false there is no close
            // icon, so it normally ends by a tap or a timeout.
            val result = snackbarHostState.showSnackbar(
                message = "Transaksi berhasil! Cetak barcode label?",
                actionLabel = "CETAK",
                withDismissAction = false,
                duration = SnackbarDuration.Long
            )
            if (result == SnackbarResult.ActionPerformed) {
                // Setting the state makes composables that read showBarcodeDialog recompose. A
                // timeout or dismissal leaves it unchanged.
                showBarcodeDialog.value = true
            }
        }
    }
}
