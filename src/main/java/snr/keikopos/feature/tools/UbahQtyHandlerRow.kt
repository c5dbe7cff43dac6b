/*
 * Turns quantity edits into an (Int) -> Unit callback: each invoke launches a coroutine in scope
 * that runs UbahQtyAndReloadRow with the given qty.
 */
package snr.keikopos.feature.tools

import kotlinx.coroutines.launch
import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.shared.repository.LabelQueueRepository

class UbahQtyHandlerRow(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val repo: LabelQueueRepository,
    private val baris: LabelQueueEntity,
    private val antrian: androidx.compose.runtime.snapshots.SnapshotStateList<LabelQueueEntity>
) : (Int) -> Unit {
    override fun invoke(qty: Int) {
        // Every call launches its own coroutine, so rapid edits may overlap, and their muatUlang
        // calls may finish in any order.
        scope.launch {
            UbahQtyAndReloadRow(repo, baris, antrian, qty).execute()
        }
    }
}
