package snr.keikopos.import_data

import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity

/**
 * Mapper murni Users & Hak_Akses Salesoft → UserEntity/HakAksesEntity Keiko. Di Salesoft,
 * Hak_Akses = level akses (Admin/Owner/Kasir/…) + kolom ON/OFF per modul; di Keiko, permissions =
 * list string, jadi modul yg OFF di-FILTER keluar.
 */
object SalesoftMapperUserHakAkses {
    /** Map modul Salesoft → awalan/kata-kunci izin Keiko. Jika matriks[kolom] OFF, izin lokal yg
     *  mengandung salah satu kata-kunci dibuang. */
    private val PEMETAAN_MODUL: Map<String, List<String>> = mapOf(
        "Barang" to listOf("Barang"),
        "Jenis" to listOf("Jenis"),
        "Customer" to listOf("Customer"),
        "Supplier" to listOf("Supplier"),
        "Lokasi" to listOf("Lokasi"),
        "Users" to listOf("Users"),
        "HakAkses" to listOf("Akses"),
        "Perusahaan" to listOf("Perusahaan"),
        "PenjualanPOS" to listOf("Penjualan", "SalesOrder"),
        "PenjualanFaktur" to listOf("Penjualan", "SalesOrder"),
        "SalesOrder" to listOf("SalesOrder"),
        "Pembelian" to listOf("Pembelian"),
        "PecahStock" to listOf("PecahStock"),
        "Transfer" to listOf("Transfer"),
        "ReturJual" to listOf("ReturJual"),
        "ReturBeli" to listOf("ReturBeli"),
        "Piutang" to listOf("Piutang"),
        "Hutang" to listOf("Hutang"),
        "Penggunaan" to listOf("Penggunaan"),
        "Penyesuaian" to listOf("Penyesuaian"),
        "BKM" to listOf("KasMasuk"), "BKK" to listOf("KasKeluar"),
        "MUT" to listOf("Transfer"), "JUM" to listOf("Jurnal"),
        "LKPenjualan" to listOf("LPenjualan"), "LKKasHarian" to listOf("LKas"),
        "LKas" to listOf("LKas"), "LPenjualan" to listOf("LPenjualan"),
    )

    // ===== Users =====

    fun queryUsers(): String =
        "SELECT User_ID, UserName, Password, Level, isSales, DefaultKas, Salesman, Lokasi FROM Users ORDER BY User_ID"

    /**
     * Checks run in order, so a level containing both "owner" and "kasir" maps to Owner; null,
     * blank and unmatched levels all fall back to Admin.
     */
    fun levelKeiko(levelSumber: String?): String {
        val l = levelSumber?.lowercase() ?: return "Admin"
        if (l.isBlank()) return "Admin"
        if (l.contains("owner")) return "Owner"
        if (l.contains("delivery") || l.contains("stock")) return "Produksi"
        if (l.contains("kasir")) return "Kasir"
        if (l.contains("oto") || l.contains("grosir") || l.contains("admin")) return "Admin"
        return "Admin"
    }

    /**
     * The trimmed User_ID fills both id and userId; a missing User_ID gives an empty
     * id.
     */
    fun usersDariBaris(row: Map<String, Any?>, dbPrefix: String, sekarang: Long): UserEntity {
        val uid = strOrEmpty(row["User_ID"]).trim()
        return UserEntity(
            id = uid,
            userId = uid,
            userName = strOrEmpty(row["UserName"]),
            password = strOrEmpty(row["Password"]),
            level = levelKeiko(strOrNull(row["Level"])),
            rowVersion = sekarang,
        )
    }

    // ===== Hak_Akses =====

    fun queryHakAkses(): String = "SELECT * FROM Hak_Akses ORDER BY Level"

    /** Saring izin lokal gabungan Keiko berdasarkan matriks ON/OFF Salesoft. Modul dgn kolom OFF
     *  (kolom hilang → dianggap ON) membuang izin lokal yg mengandung kata-kuncinya. */
    fun saringIzin(izinLokal: List<String>, matriks: Map<String, Any?>): List<String> {
        // An empty matrix keeps every local permission, the same as if all modules were ON.
        if (matriks.isEmpty()) return izinLokal
        return izinLokal.filter { izin ->
            val dimatikan = PEMETAAN_MODUL.any { (kolom, kata) ->
                !kolomAktif(matriks[kolom]) && kata.any { izin.lowercase().contains(it.lowercase()) }
            }
            // Matching is a case-insensitive substring test, so one keyword can remove several
            // permissions: with PenjualanPOS OFF, "Penjualan" also drops "LPenjualan" and
            // "ReturJual" is unaffected, while "SalesOrder" is dropped even if the SalesOrder
            // column is ON.
            !dimatikan
        }
    }

    /** Serialisasi list izin → JSON array string (format Keiko). */
    fun permissionsJson(izin: List<String>): String =
        izin.joinToString(",", "[", "]") { "\"$it\"" }

    /**
     * dbPrefix is accepted but not used in building the entity.
     */
    fun hakAksesDariBaris(
        matriks: Map<String, Any?>,
        izinLokal: List<String>,
        dbPrefix: String,
        sekarang: Long,
    ): HakAksesEntity {
        // The level comes from levelKeiko, so several Salesoft levels can collapse to the same
        // Keiko level and produce entities with the same key.
        val level = levelKeiko(strOrNull(matriks["Level"])).trim()
        return HakAksesEntity(
            level,
            level,
            permissionsJson(saringIzin(izinLokal, matriks)),
            sekarang,
            0,
            0,
        )
    }

    // ===== cast =====

    private fun kolomAktif(nilai: Any?): Boolean = when (nilai) {
        // A missing column counts as ON, so modules absent from the matrix never filter
        // permissions; only null, 0, empty or "false" mean OFF.
        null -> true
        is Boolean -> nilai
        is Number -> nilai.toInt() != 0
        else -> nilai.toString().trim().let { it.isNotEmpty() && it != "0" && !it.equals("false", true) }
    }

    /**
     * Null becomes an empty string, so a missing username or password is stored as "".
     */
    private fun strOrEmpty(nilai: Any?): String = nilai?.toString() ?: ""

    private fun strOrNull(nilai: Any?): String? = nilai?.toString()
}
