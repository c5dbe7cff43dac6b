/*
 * Shows a failed-delete snackbar; a null exception message appears as "null".
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

private suspend fun showDeleteError(snackbarHostState: SnackbarHostState, e: Exception) {
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")
}
