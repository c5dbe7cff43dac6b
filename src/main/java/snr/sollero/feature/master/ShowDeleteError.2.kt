package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState

/**
 * Suspends until the snackbar is dismissed or replaced; a null message shows as "null".
 */
suspend fun showDeleteError(snackbarHostState: SnackbarHostState, e: Exception) {
    snackbarHostState.showSnackbar("Error Delete: ${e.message}")
}
