/*
 * Holds one shared composable for a decorative search icon. Its tint is the theme's
 * onSurfaceVariant color, read at composition time, so it follows theme changes without creating a
 * new lambda.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

internal object ComposableSingletonsSalesOrderListView {
    val lambda1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}
