package snr.keikopos.feature.transaksi.pembelian.unit

/**
 * Satu baris impor barang unit: barcode, nama unit, qty, dan harga (opsional).
 */
data class ImportUnit(
    val barcode: String = "",
    val namaUnit: String = "",
    val qty: Double = 1.0,
    val harga: Double? = null,
)
