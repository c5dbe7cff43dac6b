package snr.keikopos.feature.transaksi.resto

import androidx.compose.material3.SnackbarHostState

/**
 * Suspends until the snackbar is dismissed or its display times out.
 */
internal suspend fun showOrderSentSnackbar(state: SnackbarHostState) {
    state.showSnackbar("Order dikirim ke dapur!")
}
