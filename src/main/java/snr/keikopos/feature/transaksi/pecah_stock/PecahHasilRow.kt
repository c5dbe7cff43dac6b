package snr.keikopos.feature.transaksi.pecah_stock

import snr.keikopos.models.BarangModel

/**
 * One output row of a split; hpp comes from the allocated share, while hargaMaster only sets the
 * proportion.
 */
data class PecahHasilRow(
    val kode: String,
    val nama: String,
    val qty: Double,
    val satuan: String,
    /** Harga master — dipakai untuk proporsi alokasi nilai */
    val hargaMaster: Double,
    /** HPP hasil setelah nilai dialokasikan */
    val hpp: Double,
    val barangDetail: BarangModel? = null
)
