package snr.keikopos.feature.sections.home_desktop

/**
 * Satu baris barang terlaris: nama, jumlah terjual, dan nilai penjualan.
 */
internal data class BarangLaris(
    val nama: String,
    val qty: Double,
    val nilai: Double
)
