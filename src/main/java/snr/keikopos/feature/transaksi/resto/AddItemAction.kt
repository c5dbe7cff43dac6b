/*
 * Turns a tap that adds one product into a no-argument callback. The constructor captures the
 * product's kode, nama and harga, the current meja id, the shared Compose cart, slot and
 * order-number state, a coroutine scope and the DAO.
 */
package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.RestoCartDao

internal class AddItemAction(
    private val kode: String,
    private val nama: String,
    private val harga: Double,
    private val currentMejaId: String,
    private val tipeOrder: MutableState<String>,
    private val cartPerMeja: SnapshotStateMap<String, List<CartItem>>,
    private val selectedSlotId: MutableState<String>,
    private val nextOrderNum: MutableIntState,
    private val orderSlots: MutableState<List<OrderSlot>>,
    private val scope: CoroutineScope,
    private val restoCartDao: RestoCartDao,
) : () -> Unit {
    /**
     * Each call forwards everything to addItem by position, so the argument order must match its
     * parameter list.
     */
    override fun invoke() = addItem(currentMejaId, tipeOrder, cartPerMeja, selectedSlotId, nextOrderNum, orderSlots, scope, restoCartDao, kode, nama, harga)
}
