/*
 * Pairs one product with its multi-price entries for the product report.
 */
package snr.keikopos.feature.laporan

import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.v_BarangModel

data class LaporanProdukReport(
    val produk: v_BarangModel,
    val multiPrices: List<BarangMultiPriceModel>
)
