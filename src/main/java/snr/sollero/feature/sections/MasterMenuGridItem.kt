/*
 * Renders the grid cell at a given index as a MenuCard and reports the tapped item's title to the
 * onNavigate callback.
 */
package snr.sollero.feature.sections

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import snr.sollero.global.MenuCard

private class MasterMenuGridItem(
    private val items: List<MasterMenuItem>,
    private val onNavigate: (String) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or this throws IndexOutOfBoundsException.
        val menuItem = items[index]
        // The remembered lambda keeps the same instance across recompositions until onNavigate or
        // menuItem changes.
        val onClick = remember(onNavigate, menuItem) { { onNavigate(menuItem.title) } }
        MenuCard(
            title = menuItem.title,
            description = menuItem.description,
            icon = menuItem.icon,
            badges = menuItem.badges,
            color = menuItem.color,
            onClick = onClick
        )
    }
}
