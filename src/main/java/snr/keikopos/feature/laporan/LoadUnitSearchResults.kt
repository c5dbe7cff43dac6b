/*
 * Searches units with the trimmed query and writes the list to searchResults. When
 * selectedBarangKode isn't blank, only units whose kodeBarang equals it are kept.
 */
package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangUnitEntity

/**
 * Load hasil pencarian unit dengan filter barang opsional.
 */
internal suspend fun loadUnitSearchResults(
    unitSearchQuery: MutableState<String>,
    selectedBarangKode: String,
    searchResults: MutableState<List<BarangUnitEntity>>
) {
    // Any exception during lookup or filtering yields an empty list, so searchResults is still
    // overwritten and old results never remain.
    val filtered = try {
        val query = unitSearchQuery.value.trim()
        val raw = DatabaseHelper.sumberDataStok.unitLacak(query, 50)
        // Filter by selected barang if any
        if (selectedBarangKode.isNotBlank()) {
            raw.filter { it.kodeBarang == selectedBarangKode }
        } else {
            raw
        }
    } catch (e: Exception) {
        emptyList()
    }
    searchResults.value = filtered
}
