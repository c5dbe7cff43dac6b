/*
 * Fills listMultiPrice with barang's multi-prices that are not flagged deleted.
 */
package snr.keikopos.feature.produksi

import androidx.compose.runtime.MutableState
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.v_BarangModel
import snr.keikopos.shared.repository.BarangRepository

suspend fun loadMultiPrices(barangRepo: BarangRepository, barang: v_BarangModel, listMultiPrice: MutableState<List<BarangMultiPriceModel>>) {
            // A missing barang, a null price list or any exception from the repository all leave
            // an empty list.
            listMultiPrice.value = try {
                (barangRepo.getBarangByKode(barang.kode))?.multiPrices?.filter { it.isDeleted == 0 } ?: emptyList<BarangMultiPriceModel>()
            } catch (_: Exception) {
                emptyList()
            }
}
