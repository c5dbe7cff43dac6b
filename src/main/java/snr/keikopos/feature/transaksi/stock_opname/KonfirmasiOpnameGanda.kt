package snr.keikopos.feature.transaksi.stock_opname

/**
 * Data konfirmasi opname ganda: transaksi pembanding beserta
 * qty sebelum dan sekarang.
 */
data class KonfirmasiOpnameGanda(
    val noTrx: String,
    val jam: String,
    val userId: String?,
    val sebelum: Double?,
    val sekarang: Double?,
)
