/*
 * Shows the sale-detail entries of a cart in a card, newest first, as rows of each entry's
 * toString text with edit and delete buttons and an optional batch button. Rows come from the
 * indexed list in reverse order, so every callback gets the entry's position in the caller's
 * cartItems, not its row position. An empty list shows a placeholder text instead of the list.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.models.JualDetailModel

/**
 * showBatchButton is keyed by index in cartItems, and any index missing from the map gets no batch
 * button.
 */
@Composable
fun CartList(
    cartItems: List<JualDetailModel>,
    onRemove: (Int) -> Unit,
    onEdit: (Int) -> Unit,
    onBatch: ((Int) -> Unit)? = null,
    showBatchButton: Map<Int, Boolean> = emptyMap(),
    modifier: Modifier = Modifier
) {
    CommonSurfaceCard(
        modifier = modifier.fillMaxWidth(),
        containerColor = MaterialTheme.colorScheme.surface
    ) {
        Column(modifier = Modifier.padding(CommonUiDimens.spacingSm)) {
            Text("Keranjang", style = MaterialTheme.typography.titleSmall)
            Spacer(Modifier.height(CommonUiDimens.spacingXs))
            if (cartItems.isEmpty()) {
                Text(
                    "Belum ada item.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            } else {
                // Newest entries first; each keeps its original index for the callbacks
                val sortedItems = cartItems.withIndex().reversed()
                // weight(1f) lets the list take the Column height that is left after the title and
                // the spacer.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(2.dp)
                ) {
                    // With cartItems [A, B, C], the rows read C, B, A and carry indices 2, 1, 0,
                    // so deleting the top row calls onRemove(2).
                    items(sortedItems) { indexedItem ->
                        val originalIndex = indexedItem.index
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // weight(1f) lets the text fill the row's free width, which pushes the
                            // buttons to the end of the row.
                            Text(
                                text = indexedItem.value.toString(),
                                modifier = Modifier.weight(1f),
                                style = MaterialTheme.typography.bodyMedium
                            )
                            IconButton(onClick = { onEdit(originalIndex) }) {
                                Icon(Icons.Default.Edit, contentDescription = null)
                            }
                            IconButton(onClick = { onRemove(originalIndex) }) {
                                Icon(Icons.Default.Delete, contentDescription = null)
                            }
                            // The comparison with true is needed because a missing key gives null,
                            // which hides the button, and onBatch must be non-null before it can
                            // be called.
                            if (onBatch != null && showBatchButton[originalIndex] == true) {
                                IconButton(onClick = { onBatch(originalIndex) }) {
                                    Icon(Icons.Default.MoreVert, contentDescription = null)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
