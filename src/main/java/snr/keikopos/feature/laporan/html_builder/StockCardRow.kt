package snr.keikopos.feature.laporan.html_builder

// ─── Data Class ──────────────────────────────────
data class StockCardRow(
    val tanggal: String,
    val noTrx: String,
    val tipe: String,
    val masuk: Double,
    val keluar: Double,
    val stok: Double,
    val varian: String = ""
)
