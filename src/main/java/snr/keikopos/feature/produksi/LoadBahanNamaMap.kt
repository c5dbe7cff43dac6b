/*
 * Fetches names for the material codes of the loaded material-use rows and publishes them to
 * Compose state as a code-to-name map.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.ProductionMaterialUseEntity
import snr.keikopos.shared.laporan.SumberDataStok

internal suspend fun loadBahanNamaMap(
    bahanItems: MutableState<List<ProductionMaterialUseEntity>>,
    sumberStok: SumberDataStok,
    bahanNamaMap: MutableState<Map<String, String>>,
) {
    // An empty list skips the lookup and leaves the previous map untouched.
    if (bahanItems.value.isNotEmpty()) {
        bahanNamaMap.value = sumberStok.namaBarangPerKode(bahanItems.value.map { it.kodeBahan })
    }
}
