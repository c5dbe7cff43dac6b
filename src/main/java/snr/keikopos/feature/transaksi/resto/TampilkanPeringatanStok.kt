/*
 * Reports a saved order with only the first low-stock warning. The list must be non-empty, because
 * `first()` throws on an empty list.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.material3.SnackbarHostState

suspend fun tampilkanPeringatanStok(
    snackbarHostState: SnackbarHostState,
    warnings: List<String>
) {
    snackbarHostState.showSnackbar(
        "Order tersimpan. Stok minim: ${warnings.first()}"
    )
}
