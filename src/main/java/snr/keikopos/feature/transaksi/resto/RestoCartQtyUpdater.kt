package snr.keikopos.feature.transaksi.resto

import androidx.compose.runtime.snapshots.SnapshotStateMap
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.db.dao.RestoCartDao

/**
 * Updater qty untuk CartPanel.
 */
internal fun restoCartQtyUpdater(
    cartPerMeja: SnapshotStateMap<String, List<CartItem>>,
    currentMejaId: String,
    scope: CoroutineScope,
    restoCartDao: RestoCartDao,
): (String, Int) -> Unit = { cartItemId, qty ->
    updateQty(cartPerMeja, currentMejaId, scope, restoCartDao, cartItemId, qty)
}
