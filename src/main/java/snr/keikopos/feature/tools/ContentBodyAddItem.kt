/*
 * Adds one item to the label queue, then refreshes the displayed queue list from the repository so
 * that it shows the new entry.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.snapshots.SnapshotStateList
import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.LabelQueueRepository

internal suspend fun contentBodyAddItem(screen: LabelHargaPrintScreen,
    repo: LabelQueueRepository, item: v_BarangModel, antrian: SnapshotStateList<LabelQueueEntity>) {
    screen.tambahKeAntrian(repo, item.kode, item.nama, item.harga)
    LabelHargaPrintScreen.contentBodyMuatUlang(repo, antrian)
}
