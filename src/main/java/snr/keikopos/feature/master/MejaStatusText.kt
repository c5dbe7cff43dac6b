/*
 * Shows a table's raw status string, such as "KOSONG", as a small padded label. The caller passes
 * the color in, so any mapping from status to color is done outside this composable.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.MejaEntity

@Composable
fun MejaStatusText(
    meja: MejaEntity,
    statusColor: Color,
) {
    Text(
        meja.status,
        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
        color = statusColor,
        style = MaterialTheme.typography.labelSmall,
    )
}
