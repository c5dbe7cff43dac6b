/*
 * Shows a pending toast message from the UI state as a snackbar, then clears it on the view model.
 */
package snr.sollero.feature.transaksi.service_ticket

import androidx.compose.material3.SnackbarHostState
import kotlinx.coroutines.CoroutineScope

private suspend fun CoroutineScope.showToast(
    state: ServiceDashboardUiState,
    snackbarHostState: SnackbarHostState,
    viewModel: ServiceDashboardViewModel
) {
    // Nothing happens when the state holds no toast.
    state.toast?.let {
        snackbarHostState.showSnackbar(it)
        // showSnackbar suspends until the snackbar is dismissed, so the toast is cleared only
        // after the user has seen it.
        viewModel.clearToast()
    }
}
