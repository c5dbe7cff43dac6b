/*
 * Shows the order-sent-to-kitchen snackbar; the calling coroutine waits until it closes.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.material3.SnackbarHostState

internal suspend fun showOrderSentToKitchenSnackbar(
    snackbarHostState: SnackbarHostState,
) {
    snackbarHostState.showSnackbar("Order dikirim ke dapur!")
}
