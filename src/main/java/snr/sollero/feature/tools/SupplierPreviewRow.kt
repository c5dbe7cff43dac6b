/*
 * Renders one preview row for a supplier item: its kode in small outline-colored text, its nama in
 * semibold text, and a status badge chosen by item.isNew().
 */
package snr.sollero.feature.tools

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.BadgeBox
import snr.sollero.theme.neonAqua

@Composable
private fun SupplierPreviewRow(item: SupplierPreviewItem) {
    Row(
        modifier              = Modifier.padding(10.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // Weights 1f and 2f split the width left after the badge and gaps 1:2, so with 300dp
        // remaining, kode gets 100dp and nama 200dp.
        Text(item.kode, modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.outline, style = MaterialTheme.typography.bodySmall)
        Text(item.nama, modifier = Modifier.weight(2f),
            style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
        // When isNew() is true the badge reads BARU in neonAqua, otherwise ADA in the secondary
        // color.
        if (item.isNew()) {
            BadgeBox(text = "BARU", color = neonAqua, fontSize = 9.sp)
        } else {
            BadgeBox(text = "ADA", color = MaterialTheme.colorScheme.secondary, fontSize = 9.sp)
        }
    }
}
