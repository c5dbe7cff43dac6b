package snr.keikopos.import_data

import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase

/**
 * Impor data lama dari database sumber (hanya-baca) ke database lokal Room.
 *
 * Urutan blok: master data -> history -> user -> hak akses -> perusahaan.
 * Tiap blok opsional, dipilih lewat [ImportOpsi].
 */
class ImporSolleRo(
    private val db: KeikoDatabase = DatabaseHelper.database,
) {
    data class Laporan(
        val master: DataImporter.ImportResult? = null,
        val history: HistoryImporter.Hasil? = null,
        val users: Int = 0,
        val hakAkses: Int = 0,
        val perusahaan: Int = 0,
    )

    /**
     * Jalankan blok yang dicentang, berurutan. [sumber] = daftar database lama;
     * sumber pertama dipakai sebagai pembaca utama untuk master data dan perusahaan.
     */
    suspend fun jalankan(
        sumber: List<HistoryImporter.Sumber>,
        opsi: ImportOpsi = ImportOpsi(),
        onProgress: (DataImporter.ImportProgress) -> Unit = {},
    ): Laporan {
        // This throws IllegalArgumentException before any block runs, so `first()` below cannot
        // fail.
        require(sumber.isNotEmpty()) { "Tidak ada database sumber yang dipilih." }
        // Master data and company settings read only the first source. History, users and access
        // rights read all sources.
        val reader = sumber.first().reader
        var laporan = Laporan()

        if (opsi.adaMaster) {
            onProgress(DataImporter.ImportProgress("Master data...", 0, 0))
            laporan = laporan.copy(master = DataImporter(db).runAll(reader, onProgress))
        }

        if (opsi.adaHistory) {
            val hasil = HistoryImporter(db).importSemua(
                sumber = sumber,
                dariRaw = opsi.dari,
                sampaiRaw = opsi.sampai,
                backdatedSejakRaw = opsi.dari,
                onProgress = onProgress,
            )
            laporan = laporan.copy(history = hasil)
        }

        if (opsi.adaUsers) {
            val users = importUsers(sumber, onProgress)
            laporan = laporan.copy(users = users)
        }

        if (opsi.adaHakAkses) {
            val level = importHakAkses(sumber, onProgress)
            laporan = laporan.copy(hakAkses = level)
        }

        if (opsi.adaPerusahaan) {
            val perusahaan = importPerusahaan(reader, onProgress)
            laporan = laporan.copy(perusahaan = perusahaan)
        }

        // This is sent even when no block was selected, so listeners always get `done = true`.
        onProgress(DataImporter.ImportProgress("Impor selesai.", 1, 1, done = true))
        return laporan
    }

    /**
     * Blok Users — untuk semua db yang dipilih, hanya user unik berdasarkan
     * User_ID yang di-upsert; kemunculan berikutnya dilewati.
     */
    suspend fun importUsers(
        sumber: List<HistoryImporter.Sumber>,
        onProgress: (DataImporter.ImportProgress) -> Unit = {},
    ): Int {
        // One timestamp is shared by every user row in this run.
        val sekarang = System.currentTimeMillis()
        val visited = linkedSetOf<String>()
        var total = 0
        for (item in sumber) {
            onProgress(DataImporter.ImportProgress("Membaca User (${item.prefix})...", 0, 0))
            val rows = item.reader.query(SalesoftMapperUserHakAkses.queryUsers())
            for (row in rows) {
                val key = (row["User_ID"]?.toString().orEmpty()).trim()
                // `add` returns false for an ID already seen, so the first database in `sumber`
                // wins for each User_ID. Blank IDs are skipped and not counted.
                if (key.isEmpty() || !visited.add(key)) continue
                db.userDao().upsert(SalesoftMapperUserHakAkses.usersDariBaris(row, item.prefix, sekarang))
                total++
            }
            // The progress count is the rows read, not the rows upserted. Skipped duplicates are
            // included.
            onProgress(
                DataImporter.ImportProgress(
                    "Menyimpan User (${item.prefix})...",
                    rows.size,
                    rows.size,
                ),
            )
        }
        // The total counts unique users written across all sources.
        return total
    }

    /** Blok Hak Akses — satu entri per level unik dari semua db yang dipilih. */
    suspend fun importHakAkses(
        sumber: List<HistoryImporter.Sumber>,
        onProgress: (DataImporter.ImportProgress) -> Unit = {},
    ): Int {
        // One timestamp is shared by every access-rights row in this run.
        val sekarang = System.currentTimeMillis()
        // Izin diambil dari hak akses lokal untuk level yang sudah ada;
        // level baru mulai tanpa izin.
        val permissionsLokal = db.hakAksesDao().getAllHakAkses()
            .associate { it.level to parseIzin(it.permissions) }
        val visited = linkedSetOf<String>()
        var total = 0
        for (item in sumber) {
            onProgress(DataImporter.ImportProgress("Membaca Hak Akses (${item.prefix})...", 0, 0))
            val rows = item.reader.query(SalesoftMapperUserHakAkses.queryHakAkses())
            for (row in rows) {
                val level = SalesoftMapperUserHakAkses.levelKeiko(row["Level"]?.toString())
                // Deduplication uses the mapped Keiko level, not the raw value. Two source levels
                // that map to the same one keep only the first.
                if (level.isEmpty() || !visited.add(level)) continue
                val permissions = permissionsLokal[level] ?: emptyList()
                val entity = SalesoftMapperUserHakAkses.hakAksesDariBaris(row, permissions, item.prefix, sekarang)
                db.hakAksesDao().upsert(entity)
                total++
            }
            onProgress(
                DataImporter.ImportProgress(
                    "Menyimpan Hak Akses (${item.prefix})...",
                    rows.size,
                    rows.size,
                ),
            )
        }
        return total
    }

    /** Blok Perusahaan — terapkan setelan sumber ke data perusahaan lokal yang sudah ada. */
    suspend fun importPerusahaan(
        reader: SqlServerReader,
        onProgress: (DataImporter.ImportProgress) -> Unit = {},
    ): Int {
        val sekarang = System.currentTimeMillis()
        val lama = db.perusahaanDao().getPerusahaan()
        // This only updates an existing local company row and never creates one. Without it, 0 is
        // returned.
        if (lama == null) {
            onProgress(DataImporter.ImportProgress("Data perusahaan belum ada di lokal, dilewati.", 0, 0))
            return 0
        }
        onProgress(DataImporter.ImportProgress("Membaca setelan perusahaan...", 0, 0))
        val rows = reader.query(SalesoftMapperPerusahaan.queryMySetting())
        // With no setting rows, 0 is returned without a "saving" progress message. Only the first
        // row is applied.
        if (rows.isEmpty()) return 0
        val diperbarui = SalesoftMapperPerusahaan.terapkanKe(lama, rows.first(), sekarang)
        db.perusahaanDao().upsert(diperbarui)
        // Sesi memegang data perusahaan (tarif PPN pembelian, PKP jurnal/laporan): dibaca ulang seperti sesudah Simpan Perusahaan.
        SessionManager.getInstance().refreshLocalData()
        onProgress(DataImporter.ImportProgress("Menyimpan setelan perusahaan...", 1, 1))
        return 1
    }

    private fun parseIzin(json: String?): List<String> {
        val teks = json?.trim().orEmpty()
        // This is a plain bracket split, not a full JSON parse. `["a", "b"]` gives [a, b], and a
        // name containing a comma is split in two. Null, blank or non-array text gives an empty
        // list.
        if (teks.startsWith("[") && teks.endsWith("]")) {
            return teks.removePrefix("[").removeSuffix("]")
                .split(',')
                .map { it.trim().trim('"') }
                .filter { it.isNotEmpty() }
        }
        return emptyList()
    }
}
