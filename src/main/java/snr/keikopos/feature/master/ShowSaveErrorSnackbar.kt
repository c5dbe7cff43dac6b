/*
 * Reports a failed save by showing a snackbar with the exception's message after a fixed prefix.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState

suspend fun showSaveErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    e: Exception
) {
    snackbarHostState.showSnackbar("Error Save: ${e.message}")
}
