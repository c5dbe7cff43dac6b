/*
 * Renders one cart row inside a lazy list. Invoking it with an index looks up that item and wraps
 * its row in a full-width surface with extra-small shapes. The compact flag shrinks the vertical
 * padding from 3dp to 1dp. The edit, remove and quantity callbacks pass unchanged to CartItemRow.
 */
package snr.sollero.feature.transaksi.resto.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.sollero.feature.transaksi.resto.CartItem
import snr.sollero.theme.isianTegas

class CartItemsContent(
    private val items: List<CartItem>,
    private val compact: Boolean,
    private val onEditNote: (CartItem) -> Unit,
    private val onRemoveItem: (String) -> Unit,
    private val onUpdateQty: (String, Int) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // An index outside items throws, so the list's item count must come from this same items
        // list.
        val item = items[index]
        Surface(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = if (compact) 1.dp else 3.dp),
            shape = MaterialTheme.shapes.extraSmall,
            color = isianTegas(MaterialTheme.colorScheme.surfaceVariant),
        ) {
            CartItemRow(compact, item, onEditNote, onRemoveItem, onUpdateQty)
        }
    }
}
