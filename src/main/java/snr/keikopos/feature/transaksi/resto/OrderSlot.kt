package snr.keikopos.feature.transaksi.resto

// ── Data classes ──────────────────────────────────────────────────────────────

/** Representasi satu slot order */
data class OrderSlot(
    val id: String,      // key unik slot
    val label: String,   // teks yang ditampilkan
    val tipe: String     // tipe order
)
