/*
 * Holds one cart line with its price and a mutable quantity defaulting to one.
 */
package snr.keikopos.feature.transaksi.resto

data class CartItem(
    val kodeBarang: String,
    val namaBarang: String,
    val harga: Double,
    var qty: Int = 1,
    val catatan: String = "",
    val sentToKitchen: Int = 0
)
