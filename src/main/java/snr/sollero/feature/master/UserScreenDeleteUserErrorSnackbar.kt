/*
 * Suspends while a snackbar shows "Error Delete: " plus the exception message, or "null" when the
 * message is absent.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

private suspend fun userScreenDeleteUserErrorSnackbar(
    snackbarHostState: SnackbarHostState,
    e: Exception
) {
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")
}
