/*
 * Shows a fixed confirmation snackbar; the call suspends until the snackbar is dismissed.
 */
package snr.keikopos.feature.produksi

import androidx.compose.material3.SnackbarHostState

private suspend fun showRekananDeletedSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Data berhasil dihapus")
}
