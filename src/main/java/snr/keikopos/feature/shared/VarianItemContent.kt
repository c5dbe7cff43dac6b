/*
 * Draws one variant row of a lazy list as a full-width card. The row at selectedIndex is tinted
 * only in keyboard mode, and clicks go to onSelect through VarianSelectAction. selectedIndex is
 * only read here, never written.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver

import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.global.CommonSurfaceCard

class VarianItemContent(
    private val items: List<BarangVarianEntity>,
    private val isKeyboard: Boolean,
    private val onSelect: (BarangVarianEntity) -> Unit,
    private val selectedIndex: MutableState<Int>
) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val varian = items[index]
        // A row is tinted only when its index matches and keyboard mode is on, so no row is tinted
        // under touch input.
        val isSelected = index == selectedIndex.value && isKeyboard

        val highlightColor =
            if (isSelected) MaterialTheme.colorScheme.primary.copy(alpha = 0.12f) else Color.Transparent

        CommonSurfaceCard(
            modifier = Modifier.fillMaxWidth(),
            containerColor = if (isSelected) {
                // The 12% primary tint is composited onto surfaceVariant, which keeps the card
                // colour opaque.
                highlightColor.compositeOver(MaterialTheme.colorScheme.surfaceVariant)
            } else {
                MaterialTheme.colorScheme.surfaceVariant
            },
            onClick = remember(onSelect, varian) {
                VarianSelectAction(onSelect, varian)
            }
        ) {
            VarianCardContent(isKeyboard, isSelected, varian)
        }
    }
}
