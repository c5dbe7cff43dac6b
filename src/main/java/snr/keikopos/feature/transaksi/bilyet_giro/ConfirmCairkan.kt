/*
 * Completes a pending cash-out confirmation by setting the giro held in the confirm state to
 * status "CAIR", stamped with the current time.
 */
package snr.keikopos.feature.transaksi.bilyet_giro

import androidx.compose.runtime.MutableState
import snr.keikopos.db.dao.BilyetGiroDao
import snr.keikopos.db.entities.BilyetGiroEntity

internal suspend fun confirmCairkan(
    showCairkanConfirmIdState: MutableState<String?>,
    dao: BilyetGiroDao,
    listState: MutableState<List<BilyetGiroEntity>>
) {
        val id = showCairkanConfirmIdState.value
        if (id != null) {
            dao.updateStatus(id, "CAIR", System.currentTimeMillis())
            // The full list is reloaded so the shown list picks up the new status.
            val all = dao.selectAllList()
            listState.value = all
            // The confirm id is cleared in both branches, closing the confirmation.
            showCairkanConfirmIdState.value = null
        } else {
            showCairkanConfirmIdState.value = null
        }
}
