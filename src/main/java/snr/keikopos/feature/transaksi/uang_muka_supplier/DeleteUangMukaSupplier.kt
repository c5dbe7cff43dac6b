/*
 * Soft-deletes the entry whose id awaits confirmation, stamping the current time, then reloads the
 * list from the DAO.
 */
package snr.keikopos.feature.transaksi.uang_muka_supplier

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.UangMukaSupplierDao
import snr.keikopos.db.entities.UangMukaSupplierEntity

internal suspend fun deleteUangMukaSupplier(
    showDeleteConfirmId: MutableState<String?>,
    dao: UangMukaSupplierDao,
    list: MutableState<List<UangMukaSupplierEntity>>
) {
    showDeleteConfirmId.value?.let { id ->
        dao.softDelete(id, System.currentTimeMillis())
        list.value = dao.selectAllList()
    }
    // Runs whether or not an id was pending.
    showDeleteConfirmId.value = null
}
