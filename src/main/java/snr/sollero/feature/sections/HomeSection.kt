package snr.sollero.feature.sections

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import snr.sollero.global.CommonUiDimens

// Content of one notification item: an icon, then the title and a smaller message
// stacked in a column.
@Composable
fun NotificationItemContent(item: NotificationItem, color: Color) {
    // Top alignment keeps the 20dp icon level with the title when the message wraps onto several
    // lines.
    Row(
        modifier = Modifier.padding(CommonUiDimens.spacingSm),
        verticalAlignment = Alignment.Top
    ) {
        Icon(
            imageVector = item.icon,
            contentDescription = "",
            modifier = Modifier.size(20.dp),
            tint = color
        )
        Spacer(Modifier.width(CommonUiDimens.spacingSm))
        Column {
            Text(item.title, style = MaterialTheme.typography.labelMedium, color = color)
            // The message is drawn at 80% of the labelSmall size, so an 11sp labelSmall gives
            // 8.8sp. It has no color argument and keeps the default content color instead of the
            // item color.
            Text(
                item.message,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = MaterialTheme.typography.labelSmall.fontSize * 0.8f
                )
            )
        }
    }
}
