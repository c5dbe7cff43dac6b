/*
 * Loads variants for the code in pk into pVarianList; a blank pk does nothing, and a failed lookup
 * is swallowed, leaving the previous list unchanged.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.shared.laporan.SumberDataStok

suspend fun loadVarianPk(
    sumberStok: SumberDataStok,
    pk: MutableState<String>,
    pVarianList: MutableState<List<BarangVarianEntity>>
) {
    if (pk.value.isNotBlank()) {
        try {
            val v = sumberStok.varianBarang(pk.value)
            pVarianList.value = v
        } catch (_: Exception) { }
    }
}
