/*
 * Shows a snackbar saying no printer was chosen and the etiket went to clipboard.
 */
package snr.keikopos.feature.transaksi.resep

import androidx.compose.material3.SnackbarHostState

private suspend fun showEtiketDisalin(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Printer belum dipilih — etiket disalin ke clipboard")
}
