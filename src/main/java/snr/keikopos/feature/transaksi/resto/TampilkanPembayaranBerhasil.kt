/*
 * Shows one snackbar with the transaction number and suspends until it is dismissed.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.material3.SnackbarHostState

suspend fun tampilkanPembayaranBerhasil(snackbarHostState: SnackbarHostState, noTrx: String) {
    snackbarHostState.showSnackbar("Pembayaran berhasil — $noTrx")
}
