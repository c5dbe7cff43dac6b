/*
 * Wraps the batch action for one cart row as a composable lambda: invoking it draws a 24dp icon
 * button whose click passes the stored originalIndex to onBatch.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class CartListBatchButton(
    private val onBatch: (Int) -> Unit,
    private val originalIndex: Int
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The click lambda is remembered with onBatch and originalIndex as keys, so recomposition
        // reuses it unless either changes.
        IconButton(remember(onBatch, originalIndex) { { onBatch(originalIndex) } }, Modifier.size(24.dp)) {
            Icon(Icons.Default.Inventory2, "Batch", tint = MaterialTheme.colorScheme.primary, modifier = Modifier.size(16.dp))
        }
    }
}
