/*
 * Holds one sales detail line as immutable values; hpp, laba, bkp, userId and customerNama default
 * to zero, false or empty when omitted.
 */
package snr.keikopos.feature.laporan.penjualan

data class SalesDetailItem(
    val noTrx: String,
    val tanggal: String,
    val namaBarang: String,
    val qty: Double,
    val satuan: String,
    val harga: Double,
    val discount: Double,
    val subTotal: Double,
    val hpp: Double = 0.0,
    val laba: Double = 0.0,
    val bkp: Boolean = false,
    val userId: String = "",
    val customerNama: String = ""
)
