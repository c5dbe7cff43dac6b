/*
 * Holds one shared composable for the filled search icon. It has no content description, so
 * accessibility services skip it, and it uses the default tint.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object ComposableSingletonsRiwayatPpobFilterRow {
    val lambda1: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Filled.Search,
            contentDescription = null
        )
    }
}
