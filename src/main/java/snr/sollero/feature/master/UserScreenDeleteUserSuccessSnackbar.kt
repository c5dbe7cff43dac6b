/*
 * Suspends while showing a fixed snackbar that confirms the user was deleted.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

private suspend fun userScreenDeleteUserSuccessSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar("User berhasil dihapus")
}
