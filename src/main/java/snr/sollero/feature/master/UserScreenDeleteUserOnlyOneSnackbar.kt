/*
 * Suspends while showing a fixed snackbar saying the only remaining user cannot be deleted.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

private suspend fun userScreenDeleteUserOnlyOneSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("Hanya ada 1 User. Tidak bisa dihapus.")
}
