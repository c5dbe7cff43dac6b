package snr.keikopos.feature.laporan.generator

import snr.keikopos.db.entities.BarangFarmasiEntity
import snr.keikopos.models.BarangMultiPriceModel
import snr.keikopos.models.v_BarangModel

/**
 * hargaPerCustomer defaults to empty, so callers without per-customer prices can omit it.
 * barangFarmasi is only filled for APOTEK businesses.
 */
data class LaporanProdukReport(
    val produk: v_BarangModel,
    val multiPrices: List<BarangMultiPriceModel>,
    val hargaPerCustomer: Map<String, Double> = emptyMap(),
    val barangFarmasi: BarangFarmasiEntity? = null
)
