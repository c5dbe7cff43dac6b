/*
 * Draws the label as 12sp text whose weight comes from isSelected, fixed when the object is built.
 */
package snr.keikopos.feature.transaksi.penjualan_android

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

private class PosCatalogLabel(
    private val label: String,
    private val isSelected: Boolean
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = label,
            fontSize = 12.sp,
            fontWeight = if (isSelected) {
                // Selection changes only the weight; size and text stay the same.
                FontWeight.Bold
            } else {
                FontWeight.Normal
            }
        )
    }
}
