package snr.keikopos.feature.transaksi.penjualan

/**
 * Satu nominal PPOB: kode, nama, harga, nominal, dan brand.
 */
data class KodePpobHasil(
    val kode: String,
    val nama: String,
    val harga: Double,
    val nominal: Int,
    val brand: String,
)
