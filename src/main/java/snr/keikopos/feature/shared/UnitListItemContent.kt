/*
 * Renders one unit row in a lazy list, taking its highlight from the shared multi-select id set
 * or, in single-select mode, from the keyboard-driven selected index. A highlighted row's card
 * gets a tinted background. Clicks run a UnitToggleAction, and the card body comes from
 * UnitListCardContent. selectedIds and selectedIndex are snapshot state, so reading them here
 * makes the row recompose when they change.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateSet
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

import snr.keikopos.db.entities.BarangUnitEntity
import snr.keikopos.global.CommonSurfaceCard

internal class UnitListItemContent(
    private val items: List<BarangUnitEntity>,
    private val multiSelect: Boolean,
    private val selectedIds: SnapshotStateSet<String>,
    private val isKeyboard: Boolean,
    private val onSelect: (BarangUnitEntity) -> Unit,
    private val selectedIndex: MutableState<Int>,
    private val barangHarga: Double,
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val unit = items[index]
        val isSelected = if (multiSelect) {
            selectedIds.contains(unit.id)
        } else {
            // In single-select mode a row counts as selected only while isKeyboard is true, so
            // touch use shows no highlight.
            index == selectedIndex.value && isKeyboard
        }
        // Multi-select rows use primary at 0.15 alpha and single-select rows use 0.12, and the
        // tint is composited over surfaceVariant below so the card stays opaque.
        val highlightColor = when {
            multiSelect && selectedIds.contains(unit.id) ->
                MaterialTheme.colorScheme.primary.copy(alpha = 0.15f)
            !multiSelect && isSelected ->
                MaterialTheme.colorScheme.primary.copy(alpha = 0.12f)
            else -> Color.Transparent
        }

        val onClick = remember(multiSelect, unit, onSelect) {
            UnitToggleAction(multiSelect, selectedIds, unit, onSelect)
        }

        CommonSurfaceCard(
            modifier = Modifier.fillMaxWidth(),
            containerColor = if (highlightColor != Color.Transparent) {
                highlightColor.compositeOver(MaterialTheme.colorScheme.surfaceVariant)
            } else {
                MaterialTheme.colorScheme.surfaceVariant
            },
            onClick = onClick,
        ) {
            UnitListCardContent(
                multiSelect,
                selectedIds,
                unit,
                isKeyboard,
                isSelected,
                barangHarga,
            )
        }
    }
}
