/*
 * Soft-deletes the item awaiting confirmation, reloads the list, then clears the pending id.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.ExpedisiDao

/** Soft-delete lalu refresh daftar expedisi. */
internal class SoftDeleteAndReload(
    private val dao: ExpedisiDao,
    private val loadData: suspend () -> Unit,
    private val showDeleteConfirmId: MutableState<String?>
) : suspend () -> Unit {
    override suspend operator fun invoke() {
        // With no pending id nothing is deleted, but the list still reloads.
        showDeleteConfirmId.value?.let { id ->
            dao.softDelete(id, System.currentTimeMillis())
        }
        loadData()
        // The id is cleared last, so a failed delete leaves it set.
        showDeleteConfirmId.value = null
    }
}
