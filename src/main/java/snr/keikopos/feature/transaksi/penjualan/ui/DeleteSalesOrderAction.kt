/*
 * Deletes one sales order through the repository, then reports the result in a snackbar; invoke
 * suspends, so it must run inside a coroutine.
 */
package snr.keikopos.feature.transaksi.penjualan.ui

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState

import snr.keikopos.db.entities.JualOrderHeadEntity
import snr.keikopos.shared.repository.JualOrderRepository

internal class DeleteSalesOrderAction(
    private val repository: JualOrderRepository,
    private val target: JualOrderHeadEntity,
    private val snackbarHostState: SnackbarHostState,
    private val reloadKeyState: MutableState<Int>,
) {
    suspend operator fun invoke() {
        try {
            repository.deleteOrder(target.noOrder)
            snackbarHostState.showSnackbar("Sales Order ${target.noOrder} dihapus")
            // Runs only after a successful delete: the key goes up by one (3 becomes 4), so
            // readers of it see a new value.
            setReloadKey(reloadKeyState, getReloadKey(reloadKeyState) + 1)
        } catch (e: Exception) {
            println("[SalesOrder] Gagal menghapus SO: ${e.message}")
            snackbarHostState.showSnackbar("Gagal menghapus: ${e.message}")
        }
    }
}
