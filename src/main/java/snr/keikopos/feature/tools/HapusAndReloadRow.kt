/*
 * Deletes one queued row through the repository, then passes the repository and the state list to
 * muatUlang.
 */
package snr.keikopos.feature.tools

import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.shared.repository.LabelQueueRepository

class HapusAndReloadRow(
    private val repo: LabelQueueRepository,
    private val baris: LabelQueueEntity,
    private val antrian: androidx.compose.runtime.snapshots.SnapshotStateList<LabelQueueEntity>
) {
    suspend fun execute() {
        // Runs first, so muatUlang is called only after hapus returns; if hapus throws, muatUlang
        // is skipped.
        repo.hapus(baris.id)
        LabelHargaPrintScreen.ContentBody.muatUlang(repo, antrian)
    }
}
