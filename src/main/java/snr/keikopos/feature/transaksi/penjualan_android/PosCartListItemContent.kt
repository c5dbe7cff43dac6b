/*
 * Draws one cart row for a lazy list: the index selects the item and is passed to PosCartRow along
 * with the four callbacks.
 */
package snr.keikopos.feature.transaksi.penjualan_android

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import snr.keikopos.models.JualDetailModel

private class PosCartListItemContent(
    private val items: List<JualDetailModel>,
    private val onIncrement: (Int) -> Unit,
    private val onDecrement: (Int) -> Unit,
    private val onEdit: (Int) -> Unit,
    private val onRemove: (Int) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Each wrapped handler captures the index rather than the item, so it reports the row's
        // position when fired.
        PosCartRow(
            item = item,
            index = index,
            onIncrement = { onIncrement(index) },
            onDecrement = { onDecrement(index) },
            onEdit = { onEdit(index) },
            onRemove = { onRemove(index) }
        )
    }
}
