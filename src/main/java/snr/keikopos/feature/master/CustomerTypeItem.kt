/*
 * Renders one row of a lazy list of customer types. It reads the entry at the given index as a
 * CustomerTypeEntity and shows its name, its sort order and its active status. A default type gets
 * only a badge. Any other type gets edit and delete buttons, and these do nothing but write into
 * MutableState holders that the caller passes in and owns. Edit fills the form fields and then
 * opens the form; delete stores the chosen entity for the dialog.
 */
package snr.keikopos.feature.master

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.global.BadgeBox
import snr.keikopos.global.CustomIconButton

/**
 * The states are typed MutableState<Any?>, so the caller must read each value back as the type
 * written below: an entity, a String or a Boolean.
 */
class CustomerTypeItem(
    private val items: List<Any>,
    private val editItemState: MutableState<Any?>,
    private val formNamaState: MutableState<Any?>,
    private val formSortOrderState: MutableState<Any?>,
    private val showFormState: MutableState<Any?>,
    private val showDeleteDialogState: MutableState<Any?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Every element of items must be a CustomerTypeEntity and index must be in range;
        // otherwise this cast or lookup throws during composition.
        val type = items[index] as CustomerTypeEntity

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 0.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the text column all the leftover width, so the badge or buttons
            // stay at the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = type.nama,
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
                // Only isActive == 1 counts as active; 0 or any other value shows "Nonaktif".
                Text(
                    text = "Urutan: ${type.sortOrder} | ${if (type.isActive == 1) "Aktif" else "Nonaktif"}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // Rows with isDefault == 1 get no edit or delete buttons, so these types cannot be
            // changed from this row.
            if (type.isDefault == 1) {
                BadgeBox("Default", MaterialTheme.colorScheme.primary)
            } else {
                CustomIconButton(
                    icon = Icons.Default.Edit,
                    onClick = remember(type) {
                        {
                            // remember(type) keeps this lambda across recompositions until the
                            // row's entity changes. The fields are filled before showFormState is
                            // set, so the form opens with the values already in place.
                            editItemState.value = type
                            formNamaState.value = type.nama
                            // The form holds text, so sortOrder 3 becomes "3".
                            formSortOrderState.value = type.sortOrder.toString()
                            showFormState.value = true
                        }
                    },
                    contentDescription = "Edit",
                    size = 32.dp,
                    padding = 4.dp,
                    tooltip = "Edit tipe pelanggan"
                )
                CustomIconButton(
                    icon = Icons.Default.Delete,
                    onClick = remember(type) {
                        {
                            // This stores the entity to delete itself, not a flag.
                            showDeleteDialogState.value = type
                        }
                    },
                    contentDescription = "Hapus",
                    tint = MaterialTheme.colorScheme.error,
                    size = 32.dp,
                    padding = 4.dp,
                    tooltip = "Hapus tipe customer"
                )
            }
        }
        // A divider follows every row, the last one included.
        HorizontalDivider()
    }
}
