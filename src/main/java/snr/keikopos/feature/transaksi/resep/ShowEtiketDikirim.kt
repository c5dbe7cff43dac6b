/*
 * Shows a snackbar saying the etiket was sent to the printer.
 */
package snr.keikopos.feature.transaksi.resep

import androidx.compose.material3.SnackbarHostState

private suspend fun showEtiketDikirim(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Etiket dikirim ke printer")
}
