/*
 * Shows one category as a filter chip, selected when it matches the shared state; tapping it
 * writes that category into the state.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import snr.keikopos.global.CommonFilterChip

/** Category itemContent */
@Suppress("FunctionName", "UnusedParameter")
@Composable
fun RestoOrderCategoryItemContent(
    lazyItemScope: LazyItemScope,
    index: Int,
    items: List<Any?>,
    selectedKategori: MutableState<String>,
) {
    // Entries that are not a String fail this cast.
    val kat = items[index] as String
    val isSelected = selectedKategori.value
    val selected = isSelected == kat
    // Keyed on kat so the chip keeps one click lambda across recompositions.
    val onKategoriClicked =
        remember(kat) {
            { selectedKategori.value = kat }
        }
    CommonFilterChip(
        text = kat,
        selected = selected,
        onClick = onKategoriClicked,
    )
}
