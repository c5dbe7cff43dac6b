/*
 * Holds one PPOB check option: its code, name, price and category.
 */
package snr.keikopos.feature.transaksi.penjualan

data class OpsiCekPpob(
    val kode: String,
    val nama: String,
    val harga: Double,
    val kategori: String
)
