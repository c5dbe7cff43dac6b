/*
 * Fetches the pharmacy data for a chosen item and, if it carries a usage instruction, parses it
 * and writes the four resulting signatura fields into the row at idx of the state list.
 */
package snr.keikopos.feature.transaksi.resep

import androidx.compose.runtime.MutableState
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository

internal suspend fun applyAturanPakai(
    repoBarang: BarangRepository,
    barang: v_BarangModel,
    items: MutableState<List<ResepItemUi>>,
    idx: Int
) {
    try {
        val farmasi = repoBarang.getBarangFarmasiByBarang(barang.kode)
        if (farmasi?.aturanPakai != null) {
            val signatura = parseSignatura(farmasi.aturanPakai!!)
            // A copied list is reassigned rather than edited in place, so the state holder sees a
            // new value.
            val list = items.value.toMutableList()
            list[idx] = list[idx].copy(
                frekuensi = signatura.frekuensi,
                dosisPerMinum = signatura.dosisPerMinum,
                waktuMinum = signatura.waktuMinum,
                keteranganMinum = signatura.keteranganMinum
            )
            items.value = list
        }
    } catch (e: Exception) {}
}
