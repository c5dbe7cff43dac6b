/*
 * Sets a new quantity on one queued row through the repository, then passes the repository and the
 * state list to muatUlang.
 */
package snr.keikopos.feature.tools

import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.shared.repository.LabelQueueRepository

class UbahQtyAndReloadRow(
    private val repo: LabelQueueRepository,
    private val baris: LabelQueueEntity,
    private val antrian: androidx.compose.runtime.snapshots.SnapshotStateList<LabelQueueEntity>,
    private val qty: Int
) {
    suspend fun execute() {
        // The row is chosen by baris.id, and qty is passed on unchanged, with no range check here.
        repo.ubahQty(baris.id, qty)
        LabelHargaPrintScreen.ContentBody.muatUlang(repo, antrian)
    }
}
