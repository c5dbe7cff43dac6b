/*
 * Renders one price-list row inside a lazy list. The row is a full-width clickable Surface, tinted
 * when its position equals selectedIndex, and a divider follows it unless it is the last entry of
 * mopulList. The click handler is remembered per callback and model, so recomposition reuses it.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import snr.keikopos.models.MoPulPricelistModel

internal class CariMopulPriceMopulItems(
    private val items: List<MoPulPricelistModel>,
    private val onItemClick: (MoPulPricelistModel) -> Unit,
    private val selectedIndex: MutableIntState,
    private val mopulList: MutableState<List<MoPulPricelistModel>>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, it: Int) {
        val mopul = items[it]
        val index = it
        // Selection is matched by position, not by model. Reading intValue during composition
        // makes the row recompose when the selection moves.
        val isSelected = index == selectedIndex.intValue

        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    onClick = remember(onItemClick, mopul) { ItemClickAction(onItemClick, mopul) }
                ),
            color = if (isSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.1f) else Color.Transparent
        ) { MopulItemContent(item = mopul) }

        // This is measured against mopulList rather than items. With five entries, dividers appear
        // under indices 0 to 3, and an empty list gives -1, so no divider is drawn.
        if (index < mopulList.value.size - 1) {
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.5f))
        }
    }
}
