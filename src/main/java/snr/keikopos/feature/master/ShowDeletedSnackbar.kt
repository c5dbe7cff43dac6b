/*
 * Shows a fixed snackbar confirming that data was deleted.
 */
package snr.keikopos.feature.master

import androidx.compose.material3.SnackbarHostState

internal class ShowDeletedSnackbar(
    private val snackbarHostState: SnackbarHostState,
) {
    suspend operator fun invoke() {
        // Suspends until the snackbar is dismissed or times out.
        snackbarHostState.showSnackbar("Data berhasil dihapus")
    }
}
