package snr.keikopos.feature.transaksi.penjualan

/**
 * Konstanta metode bayar pada transaksi penjualan.
 */
object MetodeBayarJual {
    const val TUNAI = "tunai"
    const val NON_TUNAI = "non_tunai"
    const val KARTU_KREDIT = "kartu_kredit"
    const val BG = "bg"
    const val KREDIT = "kredit"

    /** Metode pembayaran berbasis kartu, diambil dari [snr.keikopos.shared.penjualan.MetodeBayarNota]. */
    val PEMBAYARAN_KARTU: Set<String> = snr.keikopos.shared.penjualan.MetodeBayarNota.PEMBAYARAN_KARTU

    /** UI memakai panel kartu untuk [metode]. */
    fun pakaiPanelKartu(metode: String?): Boolean =
        snr.keikopos.shared.penjualan.MetodeBayarNota.pakaiPanelKartu(metode)

    /** Charge mengikuti [pakaiPanelKartu]. */
    fun kenaCharge(metode: String?): Boolean = pakaiPanelKartu(metode)

    /** Label tampilan untuk [metode]; null atau kosong menjadi "-". */
    fun label(metode: String?): String = when (metode?.trim()?.lowercase()) {
        TUNAI -> "Tunai"
        // Input is trimmed and lowercased first, so spaced and hyphenated spellings map to the
        // same label as the constant.
        NON_TUNAI, "non tunai", "non-tunai" -> "QRIS/Transfer"
        KARTU_KREDIT -> "Kartu Kredit"
        // Anything unrecognised falls through to else and is shown as the caller passed it,
        // without the trim or lowercase.
        BG -> "BG"
        KREDIT -> "Kredit"
        "tempo" -> "Tempo"
        "gabungan" -> "Gabungan"
        "potong_nota", "potong nota" -> "Potong Nota"
        "" -> "-"
        else -> metode ?: "-"
    }
}
