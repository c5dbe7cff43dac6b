package snr.keikopos.feature.laporan.generator

import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.v_BarangModel

/**
 * hargaPerCustomerType defaults to empty, so callers without per-customer prices can omit it.
 */
data class LaporanProdukReport(
    val produk: v_BarangModel,
    val multiPrices: List<BarangMultiPriceModel>,
    val hargaPerCustomerType: Map<String, Double> = emptyMap()
)
