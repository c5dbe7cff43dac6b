package snr.keikopos.import_data

/**
 * Opsi impor data — bagian mana yang diimpor dan rentang tanggal transaksi yang ditarik.
 */
data class ImportOpsi(
    val bagian: Set<BagianImport> = semuaBagian(),
    val dari: String = DARI_BAWAAN,
    val sampai: String = SAMPAI_BAWAAN
) {
    val adaMaster: Boolean get() = BagianImport.MASTER in bagian
    val adaHistory: Boolean get() = BagianImport.HISTORY in bagian
    val adaUsers: Boolean get() = BagianImport.USERS in bagian
    val adaHakAkses: Boolean get() = BagianImport.HAK_AKSES in bagian
    val adaPerusahaan: Boolean get() = BagianImport.PERUSAHAAN in bagian

    /** Tak ada bagian dipilih → tak ada yang dieksekusi. */
    val kosong: Boolean get() = bagian.isEmpty()

    companion object {
        /** Rentang tanggal bawaan. */
        const val DARI_BAWAAN = "2026-01-01"
        // Both bounds are plain strings in yyyy-MM-dd form and are passed on without being checked
        // or ordered.
        const val SAMPAI_BAWAAN = "2026-10-01"

        // Adding a new BagianImport value automatically includes it in the default options.
        fun semuaBagian(): Set<BagianImport> = BagianImport.values().toSet()

        fun semua(dari: String = DARI_BAWAAN, sampai: String = SAMPAI_BAWAAN) =
            ImportOpsi(semuaBagian(), dari, sampai)

        /** Hanya bagian master + history. */
        fun masterDanHistory(dari: String = DARI_BAWAAN, sampai: String = SAMPAI_BAWAAN) =
            ImportOpsi(setOf(BagianImport.MASTER, BagianImport.HISTORY), dari, sampai)
    }
}
