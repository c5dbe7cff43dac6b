/*
 * Refreshes the displayed label queue from the repository by handing off to the screen's shared
 * reload routine.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.snapshots.SnapshotStateList
import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.shared.repository.LabelQueueRepository

internal suspend fun contentBodyReloadQueueFirst(repo: LabelQueueRepository, antrian: SnapshotStateList<LabelQueueEntity>) {
    LabelHargaPrintScreen.contentBodyMuatUlang(repo, antrian)
}
