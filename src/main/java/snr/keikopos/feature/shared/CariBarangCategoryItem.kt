/*
 * Renders one category filter chip for a lazy list row. The entry at the given index is read as a
 * type code, shown by its label, and marked selected with a check icon when it equals the shared
 * selectedCategory state. The tap handler is built from the code and both shared states, so
 * selection and paging state live outside this class.
 */
package snr.keikopos.feature.shared

import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.data.TipeProdukLabels
import snr.keikopos.global.CommonFilterChip

internal class CariBarangCategoryItem(
    private val items: List<Any>,
    private val selectedCategory: MutableState<String>,
    private val currentPage: MutableIntState
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The cast throws if the entry at this index is not a String.
        val tipe = items[index] as String
        val isSelected = tipe == selectedCategory.value
        // Fall back to the raw type code when no label is registered
        val tipeLabel = TipeProdukLabels.map[tipe] ?: tipe
        CommonFilterChip(
            text = tipeLabel,
            selected = isSelected,
            onClick = remember(tipe) {
                CategoryTapAction(tipe, selectedCategory, currentPage)
            },
            textFontSize = 12.sp,
            trailingIcon = if (isSelected) {
                { Icon(Icons.Default.Check, null, Modifier.size(14.dp)) }
            } else null
        )
    }
}
