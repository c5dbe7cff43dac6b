/*
 * Suspends until the fixed save-success snackbar goes away, so callers must run it in a coroutine.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState

suspend fun showSaveSuccessSnackbar(
    snackbarHostState: SnackbarHostState
) {
    snackbarHostState.showSnackbar("Data berhasil disimpan")
}
