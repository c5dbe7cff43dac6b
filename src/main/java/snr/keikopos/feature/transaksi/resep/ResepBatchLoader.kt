/*
 * Loads the stock batches for one item code into batchAvailable, using an empty list if the lookup
 * throws, then records which row the list belongs to.
 */
package snr.keikopos.feature.transaksi.resep

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BatchStockEntity
import snr.keikopos.shared.laporan.SumberDataStok

internal suspend fun loadBatchStock(
    sumberStok: SumberDataStok,
    item: ResepItemUi,
    index: Int,
    batchAvailable: MutableState<List<BatchStockEntity>>,
    batchIndex: MutableState<Int>
) {
    try {
        val batchList = sumberStok.batchBarang(item.kodeBarang)
        batchAvailable.value = batchList
    } catch (e: Exception) {
        batchAvailable.value = emptyList()
    }
    // Runs whether or not the lookup succeeded.
    batchIndex.value = index
}
