/*
 * Turns row deletion into a plain () -> Unit callback: each invoke launches a coroutine in the
 * given scope that runs HapusAndReloadRow for the row captured at construction.
 */
package snr.keikopos.feature.tools

import kotlinx.coroutines.launch
import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.shared.repository.LabelQueueRepository

class HapusHandlerRow(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val repo: LabelQueueRepository,
    private val baris: LabelQueueEntity,
    private val antrian: androidx.compose.runtime.snapshots.SnapshotStateList<LabelQueueEntity>
) : () -> Unit {
    override fun invoke() {
        // invoke returns at once; the work lives as long as scope does, so cancelling scope can
        // stop it partway.
        scope.launch {
            HapusAndReloadRow(repo, baris, antrian).execute()
        }
    }
}
