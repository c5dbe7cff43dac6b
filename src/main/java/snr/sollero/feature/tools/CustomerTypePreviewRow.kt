/*
 * Renders one preview row for a customer-type item: its nama in semibold text followed by a small
 * status badge whose label and color depend on item.isNew().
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

@Composable
private fun CustomerTypePreviewRow(item: CustomerTypePreviewItem) {
    Row(
        modifier              = Modifier.padding(10.dp).fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs),
        verticalAlignment     = Alignment.CenterVertically
    ) {
        // Weight 1f makes the name take all the width left after the badge and the spacedBy gap,
        // so the badge sits at the right edge.
        Text(item.nama, modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)
        // A tertiary-colored BARU badge appears when isNew() is true, otherwise a
        // secondary-colored ADA badge; both use 9sp text.
        if (item.isNew()) {
            BadgeBox(text = "BARU", color = MaterialTheme.colorScheme.tertiary, fontSize = 9.sp)
        } else {
            BadgeBox(text = "ADA", color = MaterialTheme.colorScheme.secondary, fontSize = 9.sp)
        }
    }
}
