/*
 * Reports a failed delete in a snackbar and suspends until it is dismissed.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState

private suspend fun showDeleteError(snackbarHostState: SnackbarHostState, e: Exception) {
    // A null exception message shows as the text null.
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")
}
