/*
 * Suspends while it shows a delete-error snackbar built from the exception's message.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

private suspend fun showDeleteErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    e: Exception
) {
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")
}
