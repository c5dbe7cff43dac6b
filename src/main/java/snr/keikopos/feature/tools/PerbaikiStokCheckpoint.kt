/*
 * Books a monthly stock checkpoint for the session's location, dated the first day of the current
 * month, and reports the result as a message. The busy flag is set before the work starts. It is
 * cleared, and the dialog closed, in finally, whether the snapshot succeeds or throws.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.shared.stock.StockRollingHelper
import snr.keikopos.util.DateTimeUtils

private suspend fun buatCheckpointStok(
    isMakingCheckpoint: MutableState<Boolean>,
    checkpointMessage: MutableState<String>,
    showCheckpointDialog: MutableState<Boolean>
) {
    isMakingCheckpoint.value = true
    try {
        val db = DatabaseHelper.database
        val lokasi = SessionManager.instance.lokasi
        // Keeps only the first 10 characters of the timestamp. Below, the first 7 are kept and
        // "-01" is appended.
        val tglNow = DateTimeUtils.getCurrentDateTimeString().substring(0, 10)
        // Checkpoint is dated on the first day of the current month
        val tglCheckpoint = if (tglNow.length >= 7) {
            tglNow.substring(0, 7) + "-01"
        } else {
            "1970-01-01"
        }
        // The returned count goes into the success message.
        val totalBerhasil = StockRollingHelper.buatSnapshotBulanan(db, tglCheckpoint, lokasi)
        checkpointMessage.value = "Berhasil membukukan checkpoint stok untuk $totalBerhasil barang (per $tglCheckpoint)."
    } catch (e: Exception) {
        checkpointMessage.value = "Gagal membuat checkpoint stok: ${e.message}"
    } finally {
        isMakingCheckpoint.value = false
        showCheckpointDialog.value = false
    }
}
