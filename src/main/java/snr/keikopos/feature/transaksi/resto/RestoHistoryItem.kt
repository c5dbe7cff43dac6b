package snr.keikopos.feature.transaksi.resto

// ── Data class: satu baris transaksi di panel riwayat ─────────────────────────
data class RestoHistoryItem(
    val noTrx : String,
    val tanggal: String,
    val total : Double,
    val metodeBayar: String,
    val lunas : Boolean?,
    val noMeja: String?,
    val tipeOrder: String,
    val namaPelayan: String,
)
