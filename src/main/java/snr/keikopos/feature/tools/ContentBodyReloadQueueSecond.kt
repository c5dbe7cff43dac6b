/*
 * Hands off to the same shared reload routine as its sibling, refreshing the displayed label queue
 * from the repository.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.snapshots.SnapshotStateList
import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.shared.repository.LabelQueueRepository

internal suspend fun contentBodyReloadQueueSecond(repo: LabelQueueRepository, antrian: SnapshotStateList<LabelQueueEntity>) {
    LabelHargaPrintScreen.contentBodyMuatUlang(repo, antrian)
}
