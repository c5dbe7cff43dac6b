/*
 * Shows a snackbar with the exception's message after an error label; the call suspends until the
 * snackbar is dismissed.
 */
package snr.sollero.feature.produksi

import androidx.compose.material3.SnackbarHostState

private suspend fun showDeleteRekananError(snackbarHostState: SnackbarHostState, e: Exception) {
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")
}
