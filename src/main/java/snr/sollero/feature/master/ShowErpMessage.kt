/*
 * Shows the given message unchanged in a snackbar, suspending until it is dismissed.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

private suspend fun showErpMessage(snackbarHostState: SnackbarHostState, msg: String) {
    snackbarHostState.showSnackbar(msg)
}
