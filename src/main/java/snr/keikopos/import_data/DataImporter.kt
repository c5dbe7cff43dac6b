/*
 * Copies master data from a SQL Server source into the local Room database, reading rows through
 * SqlServerReader and mapping them into entities with SalesoftMapper. Most entity steps work the
 * same way: query, map, cut the list into batches, and resolve each entity against an existing row
 * by its business key through siapkanUpsertBerkunci before upserting it. Progress goes to a caller
 * callback before reading, before saving, and after each batch. runAll fixes the order of the
 * steps. Later steps read rows that earlier steps wrote: multi-unit prices need the saved Barang
 * units, and the saldo sync only updates suppliers and customers already in Room.
 */
package snr.keikopos.import_data

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.siapkanHargaCustomerMasuk
import snr.keikopos.db.dao.siapkanUpsertBerkunci
import snr.keikopos.db.dao.versiSetelahTombstone
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.shared.saldo.SaldoAwalPihak
import snr.keikopos.util.DateTimeUtils

/**
 * Orchestrator untuk import data dari SQL Server SalesSoft ke Room KeikoDB.
 *
 * Metode upsert-by-kode: entity dicocokkan berdasarkan kode bisnis (bukan id),
 * lalu disimpan sebagai baris baru atau memakai id baris yang sudah ada.
 *
 * Urutan import: Jenis → Lokasi → Barang → BarangMultiPrice → TipeHarga (CustomerType) →
 * Harga per Tipe → Customer → Supplier → Stock → saldo supplier & customer
 */
class DataImporter(private val db: KeikoDatabase = DatabaseHelper.database) {

    /**
     * Sets how often progress is reported. Most steps still upsert entities one at a time inside a
     * batch; only the harga-per-tipe step hands a whole batch to its filter and DAO.
     */
    private val batchSize = 500

    /**
     * Every call in this class sets only step, total and current, so done and error keep their
     * defaults. A total of 0 marks the reading phase, before the row count is known.
     */
    data class ImportProgress(
        val step: String = "",
        val total: Int = 0,
        val current: Int = 0,
        val done: Boolean = false,
        val error: String? = null
    )

    /**
     * Each count is the number of mapped entities a step handled, including any that
     * siapkanUpsertBerkunci returned null for. tipeHarga is the exception: it counts only the
     * types actually written.
     */
    data class ImportResult(
        val jenis: Int = 0,
        val lokasi: Int = 0,
        val barang: Int = 0,
        val barangMultiHarga: Int = 0,
        val tipeHarga: Int = 0,
        val barangHargaCustomer: Int = 0,
        val customer: Int = 0,
        val supplier: Int = 0,
        val stock: Int = 0
    )

    // ───────── Jenis ─────────

    suspend fun importJenis(reader: SqlServerReader, onProgress: (ImportProgress) -> Unit): Int {
        onProgress(ImportProgress(step = "Membaca Jenis...", current = 0))
        val rows = reader.query(SalesoftMapper.QUERY_JENIS)
        val entities = rows.map { SalesoftMapper.toJenis(it) }

        val dao = db.jenisDao()
        onProgress(ImportProgress(step = "Menyimpan Jenis...", total = entities.size, current = 0))

        /**
         * current is cumulative because every batch before the last one is full. For example, 1037
         * entities give batches of 500, 500 and 37, so the last report is 2 * 500 + 37 = 1037,
         * which equals total.
         */
        entities.chunked(batchSize).forEachIndexed { index, batch ->
            batch.forEach { entity ->
                // Kunci = kode; id dan versi diambil dari baris berkunci yang sudah ada.
                val siap = db.siapkanUpsertBerkunci("jenis", listOf("kode" to entity.kode),
                    entity, { it.id }, { e, x -> e.copy(id = x.id, rowVersion = versiSetelahTombstone(e.rowVersion, x), isDeleted = 0, isSynced = 0) })
                // A null result means the helper decided this entity should not be written, so it
                // is skipped without error.
                if (siap != null) dao.upsert(siap)
            }
            onProgress(ImportProgress(step = "Menyimpan Jenis...", total = entities.size, current = index * batchSize + batch.size))
        }
        return entities.size
    }

    // ───────── Lokasi ─────────

    suspend fun importLokasi(reader: SqlServerReader, onProgress: (ImportProgress) -> Unit): Int {
        onProgress(ImportProgress(step = "Membaca Lokasi...", current = 0))
        val rows = reader.query(SalesoftMapper.QUERY_LOKASI)
        val entities = rows.map { SalesoftMapper.toLokasi(it) }

        val dao = db.lokasiDao()
        onProgress(ImportProgress(step = "Menyimpan Lokasi...", total = entities.size, current = 0))

        entities.chunked(batchSize).forEachIndexed { index, batch ->
            batch.forEach { entity ->
                // Kunci = kode; id dan versi diambil dari baris berkunci yang sudah ada.
                val siap = db.siapkanUpsertBerkunci("lokasi", listOf("kode" to entity.kode),
                    entity, { it.id }, { e, x -> e.copy(id = x.id, rowVersion = versiSetelahTombstone(e.rowVersion, x), isDeleted = 0, isSynced = 0) })
                if (siap != null) dao.upsert(siap)
            }
            onProgress(ImportProgress(step = "Menyimpan Lokasi...", total = entities.size, current = index * batchSize + batch.size))
        }
        return entities.size
    }

    // ───────── Barang ─────────

    suspend fun importBarang(reader: SqlServerReader, onProgress: (ImportProgress) -> Unit): Int {
        onProgress(ImportProgress(step = "Membaca Barang...", current = 0))

        // Buang barang PPOB dari master SEBELUM disimpan (lewat [barangPpob]).
        val rows = reader.query(SalesoftMapper.QUERY_BARANG)
        // Peta kode supplier kanonik dari sumber, dipakai saat memetakan Barang.supplier.
        val kanonikSupplier = SalesoftMapper.kanonikKodeSupplier(
            reader.query(SalesoftMapper.QUERY_SUPPLIER_KODE)
        )
        if (kanonikSupplier.isNotEmpty()) {
            println("[Impor] Barang.supplier: ${kanonikSupplier.size} kode supplier dari sumber")
        }
        // Rows that barangPpob flags are dropped before mapping, so they never reach Room. Missing
        // columns are passed as null, not as the string "null".
        val nonPpob = rows.filterNot {
            barangPpob(it["Nama"]?.toString(), it["Consignor"]?.toString(), it["jenis"]?.toString())
        }
        val entities = nonPpob.map { SalesoftMapper.toBarang(it, kanonikSupplier) }
        // Example: 1200 source rows with 15 flagged leave 1185 entities, and the log reports 15.
        val dibuang = rows.size - entities.size
        if (dibuang > 0) println("[Impor] Barang PPOB dikeluarkan dari master: $dibuang baris")

        val dao = db.barangDao()
        onProgress(ImportProgress(step = "Menyimpan Barang...", total = entities.size, current = 0))

        entities.chunked(batchSize).forEachIndexed { index, batch ->
            batch.forEach { entity ->
                // Kunci = kode; id dan versi diambil dari baris berkunci yang sudah ada.
                val siap = db.siapkanUpsertBerkunci("Barang", listOf("kode" to entity.kode),
                    entity, { it.id }, { e, x -> e.copy(id = x.id, rowVersion = versiSetelahTombstone(e.rowVersion, x), isDeleted = 0, isSynced = 0) })
                if (siap != null) dao.upsert(siap)
            }
            onProgress(ImportProgress(step = "Menyimpan Barang...", total = entities.size, current = index * batchSize + batch.size))
        }
        return entities.size
    }

    // ───────── Barang Multi Harga Satuan ─────────

    suspend fun importBarangMultiHarga(reader: SqlServerReader, onProgress: (ImportProgress) -> Unit): Int {
        onProgress(ImportProgress(step = "Membaca Barang Multi Harga...", current = 0))
        val rows = reader.query(SalesoftMapper.QUERY_BARANG_MULTI_HARGA)
        // Satuan induk dari barang yang sudah diimpor — baris harga multi dengan satuan
        // yang sama dengan satuan induk dibuang agar stok tidak tergandakan.
        val satuanIndukPerKode = db.barangDao().selectAllList()
            .associate { it.kode to it.satuan }
        // The pair holds the kept entities in first and, in second, how many rows were dropped
        // because their unit matched the parent unit.
        val bersih = SalesoftMapper.toBarangMultiHargaRowsAman(rows, satuanIndukPerKode::get)
        val entities = bersih.first
        // The gap between source rows and kept entities also covers other skips. For example, 300
        // rows, 280 kept and second = 5 means 20 skipped, of which 5 clashed with the parent unit.
        if (rows.size != entities.size)
            println("[Impor] Harga multi: ${rows.size} baris sumber -> ${entities.size} baris " +
                    "(${rows.size - entities.size} dilewati: nama satuan kembar/tanpa nama/${bersih.second} bentrok satuan induk)")
        if (bersih.second > 0)
            println("[Impor] Harga multi: ${bersih.second} baris DIBUANG karena satuannya " +
                    "sama dengan satuan induk barang (akan menggandakan stok secara senyap).")

        val dao = db.barangMultiPriceDao()
        onProgress(ImportProgress(step = "Menyimpan Barang Multi Harga...", total = entities.size, current = 0))

        entities.chunked(batchSize).forEachIndexed { index, batch ->
            batch.forEach { entity ->
                // Business key: kode + satuan
                val kode = entity.kode ?: ""
                val satuan = entity.satuan ?: ""
                val siap = db.siapkanUpsertBerkunci("BarangMultiPrice",
                    listOf("kode" to kode, "satuan" to satuan),
                    entity, { it.id }, { e, x -> e.copy(id = x.id, rowVersion = versiSetelahTombstone(e.rowVersion, x), isDeleted = 0, isSynced = 0) })
                if (siap != null) dao.upsert(siap)
            }
            onProgress(ImportProgress(step = "Menyimpan Barang Multi Harga...", total = entities.size, current = index * batchSize + batch.size))
        }
        return entities.size
    }

    // ───────── Tipe Harga (CustomerType) ─────────

    suspend fun importCustomerType(reader: SqlServerReader, onProgress: (ImportProgress) -> Unit): Int {
        onProgress(ImportProgress(step = "Membaca Tipe Harga...", current = 0))
        val rows = reader.query(SalesoftMapper.QUERY_TIPE_HARGA)

        // Names the mapper returns null for are dropped. distinct makes each type name get one
        // lookup and at most one write.
        val namaList = rows.mapNotNull { SalesoftMapper.namaTipeKeiko(it["TipeHarga"]) }.distinct()

        val dao = db.customerTypeDao()
        onProgress(ImportProgress(step = "Menyimpan Tipe Harga...", total = namaList.size, current = 0))

        var tersimpan = 0
        namaList.forEachIndexed { index, nama ->
            val id = SalesoftMapper.customerTypeId(nama)
            val existing = dao.selectById(id)
            // Tipe yang sudah ada dan belum dihapus tidak ditimpa.
            if (existing == null || existing.isDeleted != 0) {
                val entity = SalesoftMapper.toCustomerType(nama)
                dao.upsert(entity)
                tersimpan++
            }
            onProgress(ImportProgress(step = "Menyimpan Tipe Harga...", total = namaList.size, current = index + 1))
        }
        return tersimpan
    }

    // ───────── Harga per Tipe (dari tabel Barang) ─────────
    // Harga per tipe diturunkan dari baris Barang, lalu disaring per batch lewat
    // siapkanHargaCustomerMasuk sebelum disimpan.
    suspend fun importBarangHargaCustomer(reader: SqlServerReader, onProgress: (ImportProgress) -> Unit): Int {
        onProgress(ImportProgress(step = "Membaca Harga per Tipe...", current = 0))
        // Reads the Barang query again instead of reusing the rows from importBarang. Through
        // flatMap, each source row can give zero or more price entities.
        val rows = reader.query(SalesoftMapper.QUERY_BARANG)
        val entities = rows.flatMap { SalesoftMapper.hargaPerTipeDariBarang(it) }

        val dao = db.barangHargaCustomerDao()
        onProgress(ImportProgress(step = "Menyimpan Harga per Tipe...", total = entities.size, current = 0))

        entities.chunked(batchSize).forEachIndexed { index, batch ->
            val hasil = siapkanHargaCustomerMasuk(db, batch, 0, false)
            if (hasil.diterima.isNotEmpty()) dao.upsert(hasil.diterima)
            onProgress(ImportProgress(step = "Menyimpan Harga per Tipe...", total = entities.size, current = index * batchSize + batch.size))
        }
        return entities.size
    }

    // ───────── Customer ─────────

    suspend fun importCustomer(reader: SqlServerReader, onProgress: (ImportProgress) -> Unit): Int {
        onProgress(ImportProgress(step = "Membaca Customer...", current = 0))
        val rows = reader.query(SalesoftMapper.QUERY_CUSTOMER)

        // Point customer dibaca sekali dari dbo.Point lalu disuntikkan per kode.
        // Gagal membaca tidak menghentikan impor.
        val petaPoint: Map<String, Double> = try {
            reader.query(SalesoftMapper.QUERY_CUSTOMER_POINT)
                .mapNotNull { baris ->
                    val kode = baris["Kode"]?.toString().orEmpty().trim()
                    if (kode.isEmpty()) return@mapNotNull null
                    val v = baris["Point"]
                    val d = when (v) {
                        null -> 0.0
                        is Boolean -> if (v) 1.0 else 0.0
                        is Number -> v.toDouble()
                        else -> v.toString().trim().replace(",", "").toDoubleOrNull() ?: 0.0
                    }
                    kode to d
                }
                .toMap()
        } catch (e: Exception) {
            println("[Impor] Gagal membaca Point customer: ${e.message}")
            emptyMap()
        }
        if (petaPoint.isNotEmpty()) println("[Impor] Point customer: ${petaPoint.size} baris dari dbo.Point")

        val entities = rows.map { baris ->
            val e = SalesoftMapper.toCustomer(baris)
            // The point from dbo.Point overrides the mapper's value only when the customer's kode
            // is in the map.
            e.copy(point = petaPoint[e.kode] ?: e.point)
        }

        val dao = db.customerDao()
        onProgress(ImportProgress(step = "Menyimpan Customer...", total = entities.size, current = 0))

        entities.chunked(batchSize).forEachIndexed { index, batch ->
            batch.forEach { entity ->
                // Kunci = kode; id dan versi diambil dari baris berkunci yang sudah ada.
                val siap = db.siapkanUpsertBerkunci("Customer", listOf("kode" to entity.kode),
                    entity, { it.id }, { e, x -> e.copy(id = x.id, rowVersion = versiSetelahTombstone(e.rowVersion, x), isDeleted = 0, isSynced = 0) })
                if (siap != null) dao.upsert(siap)
            }
            onProgress(ImportProgress(step = "Menyimpan Customer...", total = entities.size, current = index * batchSize + batch.size))
        }
        return entities.size
    }

    // ───────── Supplier ─────────

    suspend fun importSupplier(reader: SqlServerReader, onProgress: (ImportProgress) -> Unit): Int {
        onProgress(ImportProgress(step = "Membaca Supplier...", current = 0))
        val rows = reader.query(SalesoftMapper.QUERY_SUPPLIER)
        val entities = rows.map { SalesoftMapper.toSupplier(it) }

        val dao = db.supplierDao()
        onProgress(ImportProgress(step = "Menyimpan Supplier...", total = entities.size, current = 0))

        entities.chunked(batchSize).forEachIndexed { index, batch ->
            batch.forEach { entity ->
                // Kunci = kode; id dan versi diambil dari baris berkunci yang sudah ada.
                val siap = db.siapkanUpsertBerkunci("Supplier", listOf("kode" to entity.kode),
                    entity, { it.id }, { e, x -> e.copy(id = x.id, rowVersion = versiSetelahTombstone(e.rowVersion, x), isDeleted = 0, isSynced = 0) })
                if (siap != null) dao.upsert(siap)
            }
            onProgress(ImportProgress(step = "Menyimpan Supplier...", total = entities.size, current = index * batchSize + batch.size))
        }
        return entities.size
    }

    // ───────── Stock ─────────

    suspend fun importStock(reader: SqlServerReader, onProgress: (ImportProgress) -> Unit): Int {
        onProgress(ImportProgress(step = "Membaca Stok...", current = 0))
        val rows = reader.query(SalesoftMapper.QUERY_STOCK)
        val entities = rows.map { SalesoftMapper.toStock(it) }

        val dao = db.stockDao()
        onProgress(ImportProgress(step = "Menyimpan Stok...", total = entities.size, current = 0))

        // Stock rows skip the business-key lookup and are upserted as the mapper built them, so
        // matching depends on the primary key that toStock sets.
        entities.chunked(batchSize).forEachIndexed { index, batch ->
            batch.forEach { entity ->
                dao.upsert(entity)
            }
            onProgress(ImportProgress(step = "Menyimpan Stok...", total = entities.size, current = index * batchSize + batch.size))
        }
        return entities.size
    }

    // ───────── Import All ─────────

    suspend fun runAll(reader: SqlServerReader, onProgress: (ImportProgress) -> Unit): ImportResult {
        // Steps run one after another with no try block, so an exception in any step stops all the
        // later ones. The steps already done stay written.
        val jenis = importJenis(reader, onProgress)
        val lokasi = importLokasi(reader, onProgress)
        val barang = importBarang(reader, onProgress)
        val barangMultiHarga = importBarangMultiHarga(reader, onProgress)
        val tipeHarga = importCustomerType(reader, onProgress)
        val barangHarga = importBarangHargaCustomer(reader, onProgress)
        val customer = importCustomer(reader, onProgress)
        val supplier = importSupplier(reader, onProgress)
        val stock = importStock(reader, onProgress)
        // Saldo awal SUPPLIER & CUSTOMER dari riwayat hutang/piutang.
        selaraskanSaldoSupplierCustomer(reader, onProgress)

        return ImportResult(
            jenis = jenis, lokasi = lokasi, barang = barang,
            barangMultiHarga = barangMultiHarga,
            tipeHarga = tipeHarga,
            barangHargaCustomer = barangHarga,
            customer = customer, supplier = supplier, stock = stock
        )
    }

    /**
     * Menyelaraskan saldo SUPPLIER & CUSTOMER dari riwayat hutang/piutang sumber ke kolom
     * Room (`saldoAwal`, `sisa`, `bayarHutang`, `bayarPiutang`, `saldo`), lalu menyimpan peta
     * saldo per kode lewat [SaldoAwalPihak]. Mengembalikan jumlah pihak yang diperbarui.
     */
    suspend fun selaraskanSaldoSupplierCustomer(
        reader: SqlServerReader,
        onProgress: (ImportProgress) -> Unit = {}
    ): Int {
        onProgress(ImportProgress(step = "Menyelaraskan saldo supplier & customer...", total = 0, current = 0))
        // Counts only the parties that were found in Room and updated, not every source row.
        var jumlah = 0
        // Saldo per kode dari sumber, disimpan lewat SaldoAwalPihak.simpan di akhir.
        val saldoSup = LinkedHashMap<String, Double>()
        val saldoCus = LinkedHashMap<String, Double>()

        // Supplier: Kode, SaldoAwal, Sisa, Bayar_Hutang, Saldo per pihak.
        for (r in reader.query(HistoryMapperHutangPiutangOpname.querySupplierDetail())) {
            val kode = r["Kode"]?.toString()?.trim().orEmpty()
            if (kode.isEmpty()) continue
            saldoSup[kode] = nilai(r["Saldo"])
            // The supplier is looked up by kode. If it is missing, only the Room update is
            // skipped; the map entry above stays.
            val existing = db.supplierDao().selectById(kode) ?: continue
            db.supplierDao().upsert(
                existing.copy(
                    saldoAwal = nilai(r["SaldoAwal"]),
                    sisa = nilai(r["Sisa"]),
                    bayarHutang = nilai(r["Bayar_Hutang"]),
                    saldo = nilai(r["Saldo"]),
                    rowVersion = maxOf(System.currentTimeMillis(), existing.rowVersion + 1L),
                    isSynced = 0
                )
            )
            jumlah++
        }
        // Customer: Kode, SaldoAwal, Sisa, Bayar_Piutang, Saldo per pihak.
        for (r in reader.query(HistoryMapperHutangPiutangOpname.queryCustomerDetail())) {
            // Same flow as the supplier loop, using the customer DAO and Bayar_Piutang.
            val kode = r["Kode"]?.toString()?.trim().orEmpty()
            if (kode.isEmpty()) continue
            saldoCus[kode] = nilai(r["Saldo"])
            val existing = db.customerDao().selectById(kode) ?: continue
            db.customerDao().upsert(
                existing.copy(
                    saldoAwal = nilai(r["SaldoAwal"]),
                    sisa = nilai(r["Sisa"]),
                    bayarPiutang = nilai(r["Bayar_Piutang"]),
                    saldo = nilai(r["Saldo"]),
                    rowVersion = maxOf(System.currentTimeMillis(), existing.rowVersion + 1L),
                    isSynced = 0
                )
            )
            jumlah++
        }
        // Simpan peta saldo dengan tanggal hari ini (yyyy-MM-dd); kegagalan hanya dicatat.
        try {
            // Runs after both loops, so both maps are complete when they are stored.
            SaldoAwalPihak.simpan(
                db.settingTokoDao(), saldoSup, saldoCus,
                DateTimeUtils.getCurrentDateTimeString().take(10),
                "impor-history"
            )
        } catch (e: Exception) {
            // Room updates made in the loops are not rolled back, and the method still returns
            // jumlah.
            println("[Impor] simpan saldo awal terkunci gagal: ${e.message}")
            AppErrorLog.lapor(
                "IMPORT",
                "selaraskanSaldoSupplierCustomer",
                "[Impor] simpan saldo awal terkunci gagal: ${e.message}",
                e::class.simpleName
            )
        }
        return jumlah
    }

    /**
     * Converts a source cell to Double. null becomes 0 and a number is used as is. Anything else
     * is parsed as text with its commas removed, so "2,500.75" becomes 2500.75. A Boolean falls
     * into that text branch and becomes 0.0, because "true" does not parse.
     */
    private fun nilai(v: Any?): Double = when (v) {
        null -> 0.0
        is Number -> v.toDouble()
        else -> v.toString().trim().replace(",", "").toDoubleOrNull() ?: 0.0
    }
}
