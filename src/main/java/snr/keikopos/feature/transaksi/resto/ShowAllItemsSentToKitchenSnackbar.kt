/*
 * Shows the all-items-sent-to-kitchen snackbar and suspends until it is dismissed.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.material3.SnackbarHostState

internal suspend fun showAllItemsSentToKitchenSnackbar(
    snackbarHostState: SnackbarHostState,
) {
    snackbarHostState.showSnackbar("Semua item sudah dikirim ke dapur")
}
