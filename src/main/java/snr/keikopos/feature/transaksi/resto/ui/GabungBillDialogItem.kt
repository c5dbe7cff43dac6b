/*
 * Renders one selectable tile in a lazy list for the MejaEntity at a given index. The tile shows
 * the entry's nomor and how many entries cartPerMeja holds for its id. Clicking it adds or removes
 * that id in the shared selectedMejaIdsDelegate set. The caller owns that selection state, and it
 * is read on every composition, so writing a new set recomposes the tiles that read it and
 * switches them between the primary and surfaceVariant colors.
 */
package snr.keikopos.feature.transaksi.resto.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.theme.isianTegas

class GabungBillDialogItem(
    private val items: List<MejaEntity>,
    private val cartPerMeja: Map<String, List<*>>,
    private val selectedMejaIdsDelegate: MutableState<Set<String>>
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int
    ) {
        // The index must lie within items, or the lookup throws.
        val meja = items[index]
        // Selection is tracked by id, so MejaEntity values sharing an id show as selected
        // together.
        val isSelected = selectedMejaIdsDelegate.value.contains(meja.id)
        val list = cartPerMeja[meja.id]
        // A missing map entry counts as zero, so a MejaEntity with no cart shows "0 item".
        val itemCount = list?.size ?: 0
        val containerColor = if (isSelected) MaterialTheme.colorScheme.primary
        else MaterialTheme.colorScheme.surfaceVariant
        val shape = MaterialTheme.shapes.small
        // Toggles this table in the set of tables to merge
        val onClick = remember(isSelected, meja) {
            fun() {
                // Assigns a new Set instead of mutating, so the MutableState registers the change
                // and triggers recomposition.
                selectedMejaIdsDelegate.value =
                    if (isSelected) selectedMejaIdsDelegate.value - meja.id
                    else selectedMejaIdsDelegate.value + meja.id
            }
        }

        Surface(
            modifier = Modifier.clickable(onClick = onClick),
            shape = shape,
            color = containerColor
        ) {
            Column(
                modifier = Modifier.padding(10.dp, 6.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    meja.nomor,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.labelMedium,
                    color = if (isSelected) MaterialTheme.colorScheme.onPrimary
                    else MaterialTheme.colorScheme.onSurface
                )
                Text(
                    "$itemCount item",
                    style = MaterialTheme.typography.labelSmall.copy(fontSize = 9.sp),
                    color = if (isSelected) isianTegas(MaterialTheme.colorScheme.onPrimary)
                    else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
                )
            }
        }
    }
}
