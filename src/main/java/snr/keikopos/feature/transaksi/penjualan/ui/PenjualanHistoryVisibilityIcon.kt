/*
 * Draws the detail toggle icon for a history row as a composable lambda.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// Ikon visibility detail, berganti sesuai isExpanded.
internal class PenjualanHistoryVisibilityIcon(
    private val isExpanded: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Expanded rows show VisibilityOff and collapsed ones Visibility; both use the description
        // "Detail", a 20dp size and the theme's primary tint.
        Icon(
            imageVector = if (isExpanded) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = "Detail",
            modifier = Modifier.size(20.dp),
            tint = MaterialTheme.colorScheme.primary
        )
    }
}
