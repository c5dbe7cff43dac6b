/*
 * Renders a home-screen notification list in Compose. HomeNotificationListContent shows a heading,
 * then either an empty-state message or one card per NotificationItem. Each card's tint and fill
 * colour come from the item's style string. A card passes the item's layar value to the onBuka
 * callback when tapped, and only items with a non-null layar are tappable.
 * HomeNotificationListItem lays out each card's contents, while NotificationItemContent is a
 * separate compact layout whose colour is supplied by the caller.
 */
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
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material3.Surface
import androidx.compose.ui.text.style.TextOverflow
import snr.sollero.theme.isianLembut
import snr.sollero.theme.successSoft

// Content of one notification item: an icon, then the title and a smaller message
// stacked in a column.
@Composable
fun NotificationItemContent(item: NotificationItem, color: Color) {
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
            // The message font is scaled to 80% of labelSmall, so if labelSmall were 11.sp the
            // message would render at 8.8.sp.
            Text(
                item.message,
                style = MaterialTheme.typography.labelSmall.copy(
                    fontSize = MaterialTheme.typography.labelSmall.fontSize * 0.8f
                )
            )
        }
    }
}

// Body of the notification list: the heading, then either the empty message
// or one card per notification, tappable when the notification has a target screen.
@Composable
private fun HomeNotificationListContent(
    items: List<NotificationItem>,
    onBuka: (String) -> Unit
) {
    Column(modifier = Modifier.padding(CommonUiDimens.spacingMd)) {
        Text("Notifikasi Penting", style = MaterialTheme.typography.titleMedium)
        Spacer(Modifier.height(CommonUiDimens.spacingMd))
        // An empty list shows only the heading and this line of text, and no cards are built.
        if (items.isEmpty()) {
            Text("Tidak ada notifikasi penting.", style = MaterialTheme.typography.bodySmall)
        } else {
            Column(verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)) {
                // The style string picks the colour: "warning" gives a fixed amber and "info"
                // gives the theme primary. Anything else falls through to successSoft, including
                // the default "success" and any unknown or misspelled value.
                items.forEach { item ->
                    val color = when (item.style) {
                        "warning" -> Color(0xFFFFA000)
                        "info" -> MaterialTheme.colorScheme.primary
                        else -> successSoft
                    }
                    // The card fill is derived from the same colour through isianLembut, so the
                    // icon tint and the background stay matched for each style.
                    Surface(
                        modifier = Modifier
                            .fillMaxWidth()
                            .then(
                                if (item.layar != null) {
                                    // Because layar is a val, the null check smart-casts it, so
                                    // onBuka always receives a non-null string.
                                    Modifier.clickable { onBuka(item.layar) }
                                } else {
                                    // A plain Modifier adds nothing, so cards without a target
                                    // screen ignore taps.
                                    Modifier
                                }
                            ),
                        shape = RoundedCornerShape(8.dp),
                        color = isianLembut(color)
                    ) {
                        HomeNotificationListItem(item, color)
                    }
                }
            }
        }
    }
}

/**
 * The weighted text column takes the width left after the 18.dp icon and the 12.dp gap. Long
 * titles and messages therefore stop at two lines each with an ellipsis, rather than pushing the
 * row wider.
 */
@Composable

private fun HomeNotificationListItem(item: NotificationItem, color: Color) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            imageVector = Icons.Default.Notifications,
            contentDescription = null,
            tint = color,
            modifier = Modifier.size(18.dp)
        )
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(item.title, style = MaterialTheme.typography.bodyMedium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text(item.message, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/**
 * With the defaults, an item renders in successSoft and is not tappable.
 */
data class NotificationItem(
    val title: String,
    val message: String,
    val style: String = "success",
    val layar: String? = null
)
