/*
 * Queues labels for a batch of items, one entry per unit of quantity, then reloads the displayed
 * queue once after all the inserts.
 */
package snr.keikopos.feature.tools

import androidx.compose.runtime.snapshots.SnapshotStateList
import kotlin.Pair
import kotlin.ranges.coerceAtLeast
import snr.keikopos.db.entities.LabelQueueEntity
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.LabelQueueRepository

internal suspend fun contentBodyAddHasil(hasil: Map<String, Pair<v_BarangModel, Double>>, screen: LabelHargaPrintScreen,
    repo: LabelQueueRepository, antrian: SnapshotStateList<LabelQueueEntity>) {
    // The map keys are ignored. Only each pair's item and quantity are used.
    for ((_, pair) in hasil) {
        val (item, qty) = pair
        // Each item is queued once per unit of its quantity, at least once
        val count = qty.toInt().coerceAtLeast(1)
        // Example: qty 2.7 truncates to 2 labels, and qty 0 or -3 coerces to 1 label.
        for (i in 0 until count) {
            screen.tambahKeAntrian(repo, item.kode, item.nama, item.harga)
        }
    }
    LabelHargaPrintScreen.contentBodyMuatUlang(repo, antrian)
}
