/*
 * Draws one editable row of a preview list of jenis items: a code input, the item name and a
 * status badge. Edits to the code replace that row's entry in jenisItemsState with a copy, so the
 * whole list is republished. The row index passed in picks which entry an edit writes to, so it
 * must match the item's position in the state list.
 */
package snr.sollero.feature.tools

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import snr.sollero.global.BadgeBox
import snr.sollero.global.CommonUiDimens
import snr.sollero.global.CustomInput

@Composable
private fun ImportJenisItemRow(
    item: JenisPreviewItem,
    index: Int,
    jenisItemsState: MutableState<List<JenisPreviewItem>>
) {
    Row(
        modifier = Modifier.padding(10.dp).fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingXs)
    ) {
        CustomInput(
            value = item.kode,
            // Callback is cached per row index
            onValueChange = remember(index) {
                { newKode: String ->
                    val list = jenisItemsState.value.toMutableList()
                    // The list is read when the callback runs, not when it is created, so the
                    // cached lambda still edits the latest list. For example, typing A1 in row 2
                    // copies the list and swaps only entry 2 for one with kode A1.
                    list[index] = list[index].copy(kode = newKode)
                    jenisItemsState.value = list
                }
            },
            label = "Kode",
            contentDescription = "Ubah kode jenis barang",
            modifier = Modifier.weight(1f)
        )
        // The badge is unweighted, so the Row measures it first and splits the leftover width 1:2.
        // With 300dp left, the input gets 100dp and the name 200dp.
        Text(item.nama, modifier = Modifier.weight(2f), style = MaterialTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold)

        // New items get the primary-coloured badge and existing ones the secondary, both at 9sp.
        if (item.isNew) {
            BadgeBox(text = "BARU", color = MaterialTheme.colorScheme.primary, fontSize = 9.sp)
        } else {
            BadgeBox(text = "ADA", color = MaterialTheme.colorScheme.secondary, fontSize = 9.sp)
        }
    }
}
