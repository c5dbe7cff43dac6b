/*
 * Shows the given message unchanged in a snackbar and suspends until it is dismissed.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState

private suspend fun showErpMessage(snackbarHostState: SnackbarHostState, msg: String) {
    snackbarHostState.showSnackbar(msg)
}
