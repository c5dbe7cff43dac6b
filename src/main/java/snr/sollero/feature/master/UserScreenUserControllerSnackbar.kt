/*
 * Suspends while showing the caller's message, unchanged, in the given snackbar host.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

private suspend fun userScreenUserControllerSnackbar(
    snackbarHostState: SnackbarHostState,
    msg: String
) {
    snackbarHostState.showSnackbar(msg)
}
