/*
 * Fills Compose state holders with a sorted product list and with maps keyed by product code for
 * stock, variants, batches, units, customer prices, multi-prices and pharmacy data. Each section
 * reads from the repository or the stock source, drops rows whose isDeleted is not 0, groups them
 * by code and writes one state. A failure in one section empties only its own map, so the later
 * sections still run.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.pecah.ResepPecahStock
import snr.keikopos.shared.repository.BarangRepository
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.toEntity
import snr.keikopos.shared.laporan.SumberDataStok
import snr.keikopos.shared.repository.StockPerLokasi

// ────────────────────────────────────────────────
// Data Loading Functions
// ────────────────────────────────────────────────

suspend fun loadBarangList(
    baru: Boolean,
    barangRepo: BarangRepository,
    listBarang: MutableState<List<v_BarangModel>>
) {
    // When baru is true the rows come from getVBarangListTermasukTerhapus, otherwise from
    // getVBarangListSemua.
    val rawList = if (baru) {
        barangRepo.getVBarangListTermasukTerhapus()
    } else {
        barangRepo.getVBarangListSemua()
    }

    val sortedList = ResepPecahStock.urutkanProduk(rawList)
    // The state is written only after sorting, so observers get a single update with the final
    // order.
    listBarang.value = sortedList
}

internal suspend fun loadBarangListData(
    barangRepo: BarangRepository,
    sumberStok: SumberDataStok,
    currentTipeUsaha: String,
    listBarang: MutableState<List<v_BarangModel>>,
    stockMap: MutableState<Map<String, List<StockPerLokasi>>>,
    varianStockMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    batchStockMap: MutableState<Map<String, List<Triple<String, String, Double>>>>,
    unitStockMap: MutableState<Map<String, Pair<Int, Double>>>,
    hargaCustomerMap: MutableState<Map<String, List<Pair<String, Double>>>>,
    multiPriceMap: MutableState<Map<String, List<BarangMultiPriceModel>>>,
    farmasiMap: MutableState<Map<String, BarangFarmasiEntity>>
) {
    // This step has no try, so a failure here propagates and none of the maps below are loaded.
    listBarang.value = ResepPecahStock.urutkanProduk(barangRepo.getVBarangListSemua())
    val allStock: List<StockEntity> = try {
        // The stock fetch is called directly from this suspend function. A failure yields an
        // empty stock map rather than aborting the load.
        sumberStok.stokSemua()
    } catch (_: Exception) { emptyList() }
    // Null kode is grouped under "" and null lokasi becomes "", e.g. rows A/G1/5 and A/G2/3 give
    // "A" to [StockPerLokasi("G1", 5), StockPerLokasi("G2", 3)].
    stockMap.value = allStock.filter { it.isDeleted == 0 }.groupBy { it.kode ?: "" }.mapValues { entry ->
        entry.value.map { s -> StockPerLokasi(s.lokasi ?: "", s.stok) }
    }

    try {
        // Variants with zero or negative stock are dropped.
        val allVarian = sumberStok.varianSemua().filter { it.isDeleted == 0 && it.stok > 0.0 }
        // The label joins nilai1 and nilai2 with a slash: "Merah" and "L" give "Merah/L", a null
        // nilai2 gives "Merah", and a null nilai1 gives "/L".
        varianStockMap.value = allVarian.groupBy { it.kodeBarang }.mapValues { entry ->
            entry.value.map { v ->
                val label = (v.nilai1 ?: "") + (v.nilai2?.let { "/$it" } ?: "")
                Pair(label, v.stok)
            }
        }
    } catch (_: Exception) { varianStockMap.value = emptyMap() }

    try {
        val allBatch = sumberStok.batchSemua().filter { it.isDeleted == 0 && it.stok > 0.0 }
        batchStockMap.value = allBatch.groupBy { it.kodeBarang }.mapValues { entry ->
            entry.value.map { b -> Triple(b.noBatch, b.lokasi, b.stok) }
        }
    } catch (_: Exception) { batchStockMap.value = emptyMap() }

    try {
        // Only units with status TERSEDIA count; each code maps to (unit count, summed stok), e.g.
        // three units of stok 1.0 give (3, 3.0).
        val allUnits = sumberStok.unitSemua().filter { it.isDeleted == 0 && it.status == "TERSEDIA" }
        unitStockMap.value = allUnits.groupBy { it.kodeBarang }.mapValues { entry ->
            Pair(entry.value.size, entry.value.sumOf { it.stok })
        }
    } catch (_: Exception) { unitStockMap.value = emptyMap() }

    try {
        val allPrices = barangRepo.getBarangHargaCustomerAfter(0L).filter { it.isDeleted == 0 }
        val customerTypes = barangRepo.getCustomerTypeAfter(0L).filter { it.isDeleted == 0 }
            .sortedWith(compareBy({ it.sortOrder }, { it.nama }))
        val ctIdToNama = customerTypes.associate { it.id to it.nama }
        // Each customer type id is replaced by that type's nama; an id with no live type is shown
        // as the raw id.
        hargaCustomerMap.value = allPrices.groupBy { it.kodeBarang }.mapValues { entry ->
            entry.value.map { pair ->
                Pair(ctIdToNama[pair.customerTypeId] ?: pair.customerTypeId, pair.harga)
            }
        }
    } catch (_: Exception) { hargaCustomerMap.value = emptyMap() }

    try {
        val allMulti = barangRepo.getMultiPriceAfter(0L).filter { it.isDeleted == 0 }
        // Null kode values are grouped under "".
        multiPriceMap.value = allMulti.groupBy { it.kode ?: "" }
    } catch (_: Exception) { multiPriceMap.value = emptyMap() }

    // Pharmacy data is loaded only for APOTEK; otherwise farmasiMap keeps whatever value it
    // already held.
    if (currentTipeUsaha == "APOTEK") {
        // Unlike the sections above, a failure here leaves farmasiMap unchanged instead of
        // emptying it.
        try {
            val allFarmasi = barangRepo.getBarangFarmasiAfter(0L)
                .filter { it.isDeleted == 0 }
                .map { it.toEntity() }
            // If two records share a kodeBarang, the later one wins.
            farmasiMap.value = allFarmasi.associateBy { it.kodeBarang }
        } catch (_: Exception) { /* best effort */ }
    }
}
