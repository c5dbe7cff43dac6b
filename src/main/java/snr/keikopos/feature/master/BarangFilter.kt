/*
 * Builds the visible item list from the full list: it keeps one row per item code, keeps only rows
 * matching the search text against code, name and pharmacy details, then sorts by the chosen key
 * and direction. It reads every input from Compose state and writes only filteredBarang. That
 * write happens on the Main dispatcher after the rest of the work.
 */
package snr.keikopos.feature.master

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.models.v_BarangModel
import snr.keikopos.util.cocokKata

/**
 * groupBy keeps codes in order of first appearance, and first() keeps the earliest row. For
 * example, rows A1, B, A2 with the same code for A1 and A2 become A1, B.
 */
suspend fun filterBarang(
    listBarang: MutableState<List<v_BarangModel>>,
    searchBarangText: MutableState<String>,
    farmasiMap: MutableState<Map<String, BarangFarmasiEntity>>,
    urutKey: MutableState<String>,
    urutNaik: MutableState<Boolean>,
    filteredBarang: MutableState<List<v_BarangModel>>
) {
    // Satu baris per kode barang
    val grouped = listBarang.value.groupBy { it.kode }.map { it.value.first() }

    // Filter berdasarkan searchText
    val tersaring = if (searchBarangText.value.isBlank()) {
        // A search text that is empty or only whitespace keeps every grouped row.
        grouped
    } else {
        grouped.filter { b ->
            val farmasi = farmasiMap.value[b.kode]
            cocokKata(
                arrayOf(
                    b.kode,
                    b.nama,
                    farmasi?.indikasi,
                    farmasi?.komposisi,
                    farmasi?.dosis,
                    farmasi?.aturanPakai,
                    farmasi?.noRegBpom,
                    farmasi?.kategoriObat
                ),
                searchBarangText.value
            )
        }
    }

    // Urutkan berdasarkan urutKey dan urutNaik
    val sorted = when (urutKey.value) {
        "kode" -> tersaring.sortedBy { it.kode }
        "stok" -> tersaring.sortedBy { it.stok }
        "harga" -> tersaring.sortedBy { it.harga }
        else -> tersaring.sortedBy { it.nama }
    }.let { if (urutNaik.value) it else it.reversed() }

    // Update filteredBarang di Main thread
    withContext(Dispatchers.Main) {
        // The caller may run the work above on another dispatcher, but the state write always
        // happens on Main.
        filteredBarang.value = sorted
    }
}
