/*
 * Posts a fixed deletion-success snackbar and suspends until it is dismissed or times out.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

private suspend fun showDeleteSuccess(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Data berhasil dihapus")
}
