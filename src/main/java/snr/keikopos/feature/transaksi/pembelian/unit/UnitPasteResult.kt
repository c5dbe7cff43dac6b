package snr.keikopos.feature.transaksi.pembelian.unit

/**
 * Hasil parse teks paste: data unit, jumlah baris dibaca, jumlah kolom maksimum,
 * ada tidaknya baris header, karakter pemisah kolom, dan catatan opsional.
 */
data class UnitPasteResult(
    val data: UnitImportData = UnitImportData(),
    val barisDibaca: Int = 0,
    val kolomMaks: Int = 0,
    val adaHeader: Boolean = false,
    val pemisah: Char = '\t',
    val catatan: String? = null,
)
