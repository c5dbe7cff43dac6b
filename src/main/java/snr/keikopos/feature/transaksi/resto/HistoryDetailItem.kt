/*
 * Holds one detail line whose quantity, unlike CartItem's, is a fractional Double.
 */
package snr.keikopos.feature.transaksi.resto

data class HistoryDetailItem(
    val namaBarang: String,
    val qty: Double,
    val harga: Double,
    val subTotal: Double
)
