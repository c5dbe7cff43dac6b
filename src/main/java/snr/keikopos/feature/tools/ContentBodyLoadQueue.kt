/*
 * Bundles the repository and the state list so one suspending call can hand both to
 * LabelHargaPrintScreen.ContentBody.muatUlang.
 */
package snr.keikopos.feature.tools

import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.shared.repository.LabelQueueRepository

class ContentBodyLoadQueue(
    private val repo: LabelQueueRepository,
    private val antrian: androidx.compose.runtime.snapshots.SnapshotStateList<LabelQueueEntity>
) {
    /**
     * Must be called from a coroutine and suspends until muatUlang returns.
     */
    suspend fun execute() {
        LabelHargaPrintScreen.ContentBody.muatUlang(repo, antrian)
    }
}
