package snr.keikopos.feature.transaksi.penjualan

/**
 * Result of a successful PLN inquiry — read-only metadata captured at inquiry time.
 */
data class HasilInquiryPln(
    val idpel: String,
    val nama: String,
    val tarifDaya: String,
    val nomorMeter: String,
    val idpelDiketik: String
)
