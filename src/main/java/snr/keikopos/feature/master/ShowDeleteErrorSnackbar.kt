/*
 * Shows a snackbar that reports a failed delete, including the exception's message.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState

internal class ShowDeleteErrorSnackbar(
    private val snackbarHostState: SnackbarHostState,
    private val e: Exception,
) {
    suspend operator fun invoke() {
        // A null exception message appears as the text null.
        snackbarHostState.showSnackbar("Error Delete: ${e.message}")
    }
}
