package snr.keikopos.data

/** Kode tipe produk barang (kolom tipeProduk) dan pilihan per tipe usaha. */
object TipeProdukKeys {
    const val PERSEDIAAN = "PERSEDIAAN"
    const val BAHAN_BAKU = "BAHAN_BAKU"
    const val BARANG_JADI = "BARANG_JADI"
    const val RACIKAN_FNB = "RACIKAN_FNB"
    const val OBAT_JADI = "OBAT_JADI"
    const val OBAT_RACIKAN = "OBAT_RACIKAN"

    /** Pilihan tipe produk di form barang untuk [tipeUsaha]. */
    fun optionsFor(tipeUsaha: String?): List<String> = when (tipeUsaha) {
        "F&B" -> listOf(PERSEDIAAN, BAHAN_BAKU, BARANG_JADI, RACIKAN_FNB)
        "APOTEK" -> listOf(PERSEDIAAN, OBAT_JADI, OBAT_RACIKAN)
        else -> listOf(PERSEDIAAN, BAHAN_BAKU, BARANG_JADI)
    }
}

/** Label tampilan kode tipe produk. */
object TipeProdukLabels {
    val map: Map<String, String> = mapOf(
        TipeProdukKeys.PERSEDIAAN to "Persediaan",
        TipeProdukKeys.BAHAN_BAKU to "Bahan Baku",
        TipeProdukKeys.BARANG_JADI to "Barang Jadi",
        TipeProdukKeys.RACIKAN_FNB to "Racikan / Paket",
        TipeProdukKeys.OBAT_JADI to "Obat Jadi",
        TipeProdukKeys.OBAT_RACIKAN to "Obat Racikan",
    )

    /** Label [kode]; kode tak dikenal ditampilkan apa adanya. */
    fun label(kode: String): String = map[kode] ?: kode
}
