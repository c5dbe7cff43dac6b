/*
 * Reports an iteration result in a snackbar.
 */
package snr.keikopos.feature.transaksi.resep

import androidx.compose.material3.SnackbarHostState

private suspend fun showIterasiResult(newNoResep: String?, snackbarHostState: SnackbarHostState) {
    // Non-null newNoResep counts as success and is shown; null gives the failure text.
    if (newNoResep != null) {
        snackbarHostState.showSnackbar("Iterasi baru dibuat: $newNoResep")
    } else {
        snackbarHostState.showSnackbar("Gagal membuat iterasi (periksa maxIter/items)")
    }
}
