package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.shared.repository.JualOrderRepository

// List item key, list content and delete confirmation action used by SalesOrderListView.
private fun salesOrderItemKey(it: JualOrderHeadEntity) = it.noOrder

// Fills the LazyColumn with one row per shown order, keyed by its order number.
private fun LazyListScope.salesOrderItems(
    listTampil: List<JualOrderHeadEntity>,
    currentOrderNo: String?,
    pakaiErp: Boolean,
    onPickOrder: (JualOrderHeadEntity) -> Unit,
    onFakturOrder: ((JualOrderHeadEntity) -> Unit)?,
    cetakPesanan: (JualOrderHeadEntity) -> Unit,
    pickOnly: Boolean,
    deleteTarget: MutableState<JualOrderHeadEntity?>
) {
    // Keys are order numbers, so two shown orders sharing a noOrder would give duplicate keys,
    // which LazyColumn rejects at runtime.
    items(listTampil, key = { salesOrderItemKey(it) }) { order ->
        SalesOrderListItem(
            order = order,
            currentOrderNo = currentOrderNo,
            pakaiErp = pakaiErp,
            onPickOrder = onPickOrder,
            onFakturOrder = onFakturOrder,
            cetakPesanan = cetakPesanan,
            pickOnly = pickOnly,
            onDelete = { deleteTarget.value = it }
        )
    }
}

/**
 * Takes the target as its own parameter because deleteTarget is nulled before the coroutine runs.
 */
private fun salesOrderConfirmDelete(
    scope: CoroutineScope,
    deleteTarget: MutableState<JualOrderHeadEntity?>,
    repository: JualOrderRepository,
    target: JualOrderHeadEntity,
    snackbarHostState: SnackbarHostState,
    reloadKey: MutableState<Int>
) {
    // The pending target is cleared before the delete starts, so the confirmation hides at once
    // and a second confirm can't launch a duplicate delete for the same order.
    deleteTarget.value = null
    scope.launch {
        // Runs in the caller's scope, so leaving that scope cancels an unfinished delete.
        salesOrderDeleteTask(repository, target, snackbarHostState, reloadKey)
    }
}
