/*
 * Composable that shows an item's price as bold, primary-colored text: the formatted harga
 * prefixed with "Rp ".
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.global.formatThousandSeparator
import snr.keikopos.models.v_BarangModel

internal class ItemPriceText(private val item: v_BarangModel) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // A null harga is formatted as 0.0 rather than skipped; theme typography and color are
        // read here, so invoke must run inside a composition.
        Text(
            text = "Rp ${formatThousandSeparator(item.harga ?: 0.0)}",
            fontWeight = FontWeight.ExtraBold,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
            color = MaterialTheme.colorScheme.primary
        )
    }
}
