/*
 * Renders one grid cell by looking up the item at the given index and showing it as a MenuCard.
 */
package snr.keikopos.feature.sections

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import snr.keikopos.global.MenuCard

@Composable
private fun TransaksiMenuGridItem(
    items: List<TransaksiMenuItem>,
    onNavigate: (String) -> Unit,
    scope: LazyGridItemScope,
    index: Int
) {
    val item = items[index]
    // Clicking the card calls onNavigate with the item's title.
    MenuCard(
        title = item.title,
        description = item.description,
        icon = item.icon,
        badges = item.badges,
        color = item.color,
        onClick = { onNavigate(item.title) }
    )
}
