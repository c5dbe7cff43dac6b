/*
 * Renders one sales order row in a lazy list as an ERP row, a compact selectable card in pick-only
 * mode, or a full card with open, faktur, print and delete actions. Whether the order is
 * processed, and whether it is the current document, decides which actions are offered. Delete
 * only writes the order into the shared deleteTarget state for the caller to handle.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import snr.keikopos.db.entities.JualOrderHeadEntity

class SalesOrderItemContent(
    private val items: List<JualOrderHeadEntity>,
    private val currentOrderNo: String,
    private val pakaiErp: Boolean,
    private val onPickOrder: (JualOrderHeadEntity) -> Unit,
    private val onFakturOrder: ((JualOrderHeadEntity) -> Unit)?,
    private val cetakPesanan: (JualOrderHeadEntity) -> Unit,
    private val pickOnly: Boolean,
    private val deleteTarget: MutableState<JualOrderHeadEntity?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Index must lie within items, or the lookup throws.
        val order = items[index]
        // An order is processed once it is no longer OPEN or already has a transaction number
        val sudahDiproses =
            order.status.ifBlank { "OPEN" }.uppercase() != "OPEN" || !order.noTrx.isNullOrBlank()
        // A blank currentOrderNo matches no order, so it then blocks no deletion.
        val isCurrentDocument =
            currentOrderNo.isNotBlank() && order.noOrder == currentOrderNo

        // Status is compared case-insensitively, with blank counted as OPEN. For example, status
        // "open" with no noTrx offers faktur and delete, while "closed" hides both.
        if (pakaiErp) {
            // Each lambda is remembered per order and handler, so recomposition reuses it.
            SalesOrderRowErp(
                order = order,
                onOpen = remember(onPickOrder, order) { { onPickOrder(order) } },
                onFaktur = if (!sudahDiproses && onFakturOrder != null) remember(onFakturOrder, order) { { onFakturOrder(order) } } else null,
                onPrint = remember(cetakPesanan, order) { { cetakPesanan(order) } },
                onDelete = if (!sudahDiproses && !isCurrentDocument) remember(order) { { deleteTarget.value = order } } else null
            )
        } else if (pickOnly) {
            SalesOrderCard(
                order = order,
                compact = true,
                onSelect = remember(onPickOrder, order) { { onPickOrder(order) } }
            )
        } else {
            SalesOrderCard(
                order = order,
                onOpen = remember(onPickOrder, order) { { onPickOrder(order) } },
                onFaktur = if (!sudahDiproses && onFakturOrder != null) remember(onFakturOrder, order) { { onFakturOrder(order) } } else null,
                onPrint = remember(cetakPesanan, order) { { cetakPesanan(order) } },
                onDelete = if (!sudahDiproses && !isCurrentDocument) remember(order) { { deleteTarget.value = order } } else null
            )
        }
    }
}
