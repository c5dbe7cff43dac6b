package snr.keikopos.feature.operasional

/**
 * Satu baris sumber hulu.
 */
data class BarisSumber(
    val tanggal: String?,
    val noTrx: String,
    val lawan: String,
    val keterangan: String,
    val nilai: Double,
    val bisaDitelusuri: Boolean = false,
)
