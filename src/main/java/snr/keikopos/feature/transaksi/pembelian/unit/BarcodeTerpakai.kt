package snr.keikopos.feature.transaksi.pembelian.unit

/**
 * Barcode unit yang sudah terpakai, beserta nota, tanggal, dan nama barang bila diketahui.
 */
data class BarcodeTerpakai(
    val barcode: String,
    val nota: String? = null,
    val tanggal: String? = null,
    val namaBarang: String? = null,
)
