/*
 * Shows the message in a snackbar and suspends until the snackbar is dismissed.
 */
package snr.keikopos.feature.sections

import androidx.compose.material3.SnackbarHostState

private suspend fun showHomeMessage(snackbarHostState: SnackbarHostState, message: String) {
    snackbarHostState.showSnackbar(message = message)
}
