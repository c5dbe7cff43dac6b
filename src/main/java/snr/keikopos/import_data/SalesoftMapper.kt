package snr.keikopos.import_data

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import snr.keikopos.db.entities.BarangEntity
import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.db.entities.BarangMultiPriceEntity
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.db.entities.JenisEntity
import snr.keikopos.db.entities.LokasiEntity
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.db.entities.SupplierEntity

/**
 * Mapper baris mentah SQL Server Salesoft -> entity keiko-pos.
 */
object SalesoftMapper {

    // ------------------------------------------------------------------ //
    // Query SQL Server.
    // ------------------------------------------------------------------ //

    val QUERY_JENIS = """
SELECT CAST(KodeJenis AS NVARCHAR) AS kode,
       NamaJenis AS nama
FROM Jenis""".trimIndent()

    val QUERY_LOKASI = """
SELECT Kode AS kode,
       Nama AS nama
FROM Lokasi""".trimIndent()

    // Query barang: Berat_Satuan lewat LEFT JOIN ke
    // Barang_Berat_Satuan (nullable).
    val QUERY_BARANG = """
SELECT B.Kode,
       B.Nama,
       CAST(B.Jenis AS NVARCHAR) AS jenis,
       B.Satuan,
       B.HPP, B.Harga, B.Disc, B.Stock_Minimum,
       B.Status, B.Stocked, B.BKP, B.Point_Enabled,
       B.Consignor,
       B.Harga_G, B.Harga_GS, B.Harga_DO,
       BBS.Berat AS Berat_Satuan
FROM Barang AS B
LEFT OUTER JOIN Barang_Berat_Satuan AS BBS ON B.Kode = BBS.KodeBrg
WHERE B.Status = 1""".trimIndent()

    // Tipe-harga riil yang dipakai Salesoft.
    val QUERY_TIPE_HARGA = """
SELECT DISTINCT TipeHarga
FROM Customer
WHERE TipeHarga IS NOT NULL AND LTRIM(RTRIM(TipeHarga)) <> ''""".trimIndent()

    // Nama tipe Salesoft (lowercase) -> nama tipe Keiko.
    val TIPE_HARGA_KE_KEIKO: Map<String, String> = mapOf(
        "standard" to "Standard",
        "grosir" to "Grosir",
        "grosir special" to "Grosir Spesial",
        "grosir spesial" to "Grosir Spesial",
        "grosir do" to "Grosir DO",
        "internal" to "Internal"
    )

    // Urutan sort_order customer_types bila tipe baru harus dibuat.
    val URUTAN_TIPE_HARGA = listOf(
        "Standard", "Grosir", "Grosir Spesial", "Grosir DO", "Internal"
    )

    // Harga per tipe dari kolom Barang:
    // Harga_G -> Grosir, Harga_GS -> Grosir Spesial, Harga_DO -> Grosir DO.
    val HARGA_PER_TIPE = listOf(
        "Harga_G" to "Grosir",
        "Harga_GS" to "Grosir Spesial",
        "Harga_DO" to "Grosir DO"
    )

    // Multi-price: id = `Barang_Multi_Harga.Kode` + '|' + `Qty_Min`.
    val QUERY_BARANG_MULTI_HARGA = """
SELECT (m.Kode + '|' + CAST(m.Qty_Min AS NVARCHAR)) AS id,
       m.Kode AS kodeBarang,
       m.Qty_Min, m.Harga, m.Harga_Gab,
       m.Barcode,
       ISNULL(m.Keterangan, '') AS Keterangan,
       ISNULL(b.Satuan, '') AS SatuanBarang
FROM Barang_Multi_Harga AS m
INNER JOIN Barang AS b ON b.Kode = m.Kode
WHERE b.Status = 1
ORDER BY m.Kode, m.Qty_Min""".trimIndent()

    // ISNULL: Point/Conversion NULL jadi 0, Joined/Expired NULL jadi GETDATE().
    val QUERY_CUSTOMER = """
SELECT Kode, Nama, Alamat, Region, Telepon,
       SaldoAwal, TipeHarga, NPWP,
       ISNULL(Point, 0) AS Point,
       ISNULL(Conversion, 0) AS Conversion,
       ISNULL(Joined, GETDATE()) AS Joined,
       ISNULL(Expired, GETDATE()) AS Expired
FROM Customer_Detail""".trimIndent()

    // Saldo poin per customer dari tabel Point.
    val QUERY_CUSTOMER_POINT = """
SELECT Kode, ISNULL(Point, 0) AS Point
FROM Point""".trimIndent()

    val QUERY_SUPPLIER = """
SELECT Kode, Nama, Alamat, Telepon,
       SaldoAwal, CP, Notes
FROM Supplier_Detail""".trimIndent()

    // Stock per barang per lokasi dari Salesoft (hanya Stock != 0).
    val QUERY_STOCK = """
SELECT ls.Lokasi, ls.Kode, ls.Stock,
       b.Nama, CAST(b.Jenis AS NVARCHAR) AS Jenis, b.Satuan, b.HPP
FROM Lokasi_Stock AS ls
LEFT OUTER JOIN Barang AS b ON b.Kode = ls.Kode
WHERE ls.Stock != 0""".trimIndent()

    // Kode supplier, untuk memetakan Consignor barang ke supplier.
    val QUERY_SUPPLIER_KODE = """
SELECT Kode
FROM Supplier_Detail""".trimIndent()

    // ------------------------------------------------------------------ //
    // Helper umum.
    // ------------------------------------------------------------------ //

    private fun getNowMs(): Long {
        return System.currentTimeMillis()
    }

    private fun getNowStr(): String {
        // Local wall-clock time with second precision, in the same format in every mapper.
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
        return LocalDateTime.now().format(formatter)
    }

    /** Nama tipe Salesoft -> nama Keiko. null kalau kosong. */
    fun namaTipeKeiko(raw: Any?): String? {
        val t = raw?.toString()?.trim().orEmpty()
        if (t.isEmpty()) return null
        // Names missing from the map pass through trimmed and in their original case. Both "grosir
        // special" and "grosir spesial" land on "Grosir Spesial", and so on the same customer type
        // id.
        return TIPE_HARGA_KE_KEIKO[t.lowercase()] ?: t
    }

    /** id customer_types dari namanya — stabil antar-run, idempotent. */
    fun customerTypeId(nama: String): String {
        // Runs of non-alphanumerics become one underscore, and edge underscores are trimmed.
        // "Grosir Spesial" gives "CT_GROSIR_SPESIAL", so the same name always yields the same id
        // across runs.
        val slug = nama.uppercase().replace(Regex("[^A-Z0-9]+"), "_").trim('_')
        return "CT_$slug"
    }

    // ------------------------------------------------------------------ //
    // Mapper satu-satu tiap dimensi.
    // ------------------------------------------------------------------ //

    fun toJenis(row: Map<String, Any?>): JenisEntity {
        // Kode serves as both kode and id, so re-importing the same jenis targets the same record.
        val kode = str(row["kode"])
        return JenisEntity(
            kode = kode,
            id = kode,
            nama = str(row["nama"]),
            rowVersion = getNowMs()
        )
    }

    fun toLokasi(row: Map<String, Any?>): LokasiEntity {
        val kode = str(row["kode"])
        return LokasiEntity(
            kode = kode,
            id = kode,
            nama = str(row["nama"]),
            rowVersion = getNowMs()
        )
    }

    /** Peta uppercase(kode) -> kode asli, untuk mencocokkan Consignor. */
    fun kanonikKodeSupplier(rows: List<Map<String, Any?>>): Map<String, String> {
        val out = HashMap<String, String>()
        for (r in rows) {
            val k = str(r["Kode"])
            // Keys are uppercased, so a later row whose kode differs only in case overwrites the
            // earlier original spelling. Empty kodes are skipped.
            if (k.isNotEmpty()) out[k.uppercase()] = k
        }
        return out
    }

    /**
     * Consignor kosong / tak cocok supplier mana pun -> null.
     * Cocok persis atau tanpa beda huruf besar-kecil, tanpa fuzzy.
     */
    fun supplierKodeDariConsignor(
        raw: Any?,
        kanonik: Map<String, String>
    ): String? {
        val c = str(raw)
        if (c.isEmpty()) return null
        // The exact lookup hits only when the consignor already equals an uppercase key. Otherwise
        // the uppercased form is tried, and no other matching is done.
        return kanonik[c] ?: kanonik[c.uppercase()]
    }

    fun toBarang(
        row: Map<String, Any?>,
        kanonikSupplier: Map<String, String> = emptyMap()
    ): BarangEntity {
        val kode = str(row["Kode"])
        return BarangEntity(
            kode = kode,
            id = kode,
            nama = str(row["Nama"]),
            jenis = str(row["jenis"]),
            satuan = str(row["Satuan"]),
            hpp = dbl(row["HPP"]),
            harga = dbl(row["Harga"]),
            disc = dbl(row["Disc"]),
            supplier = supplierKodeDariConsignor(row["Consignor"], kanonikSupplier),
            stocked = bool(row["Stocked"], default = 1),
            bkp = bool(row["BKP"], default = 1),
            status = bool(row["Status"], default = 1),
            pointEnabled = bool(row["Point_Enabled"], default = 1),
            createdAt = getNowStr(),
            updatedAt = getNowStr(),
            updatedBy = "admin",
            rowVersion = getNowMs(),
            beratSatuan = dbl(row["Berat_Satuan"])
        )
    }

    /** Satu customer_types per tipe-harga riil, catat nama Keiko-nya. */
    fun toCustomerType(nama: String): CustomerTypeEntity {
        // The match ignores case, but sortOrder below uses an exact-case lookup.
        val isStandard = nama.equals("Standard", ignoreCase = true)
        // Names not in URUTAN_TIPE_HARGA get sortOrder equal to its size (5), placing them after
        // every known type.
        val urut = URUTAN_TIPE_HARGA.indexOf(nama)
        return CustomerTypeEntity(
            id = customerTypeId(nama),
            nama = nama,
            isDefault = if (isStandard) 1 else 0,
            sortOrder = if (urut >= 0) urut else URUTAN_TIPE_HARGA.size,
            isActive = 1,
            rowVersion = getNowMs(),
            isDeleted = 0,
            isSynced = 0
        )
    }

    /**
     * Satu row BARANG-HARGA-CUSTOMER dari satu kolom Harga_* barang, sasaran
     * `customerTypeId(namaTipe)`. Kolom NULL/<=0 -> null.
     */
    fun toBarangHargaCustomer(
        kodeBarang: String,
        namaTipe: String,
        harga: Double?
    ): BarangHargaCustomerEntity? {
        // A zero, negative or missing price column produces no row rather than a zero price.
        if (harga == null || harga <= 0.0) return null
        val tipeId = customerTypeId(namaTipe)
        return BarangHargaCustomerEntity(
            id = "BHC-$kodeBarang-$tipeId",
            kodeBarang = kodeBarang,
            customerTypeId = tipeId,
            harga = harga,
            rowVersion = getNowMs(),
            isDeleted = 0,
            isSynced = 0
        )
    }

    /** Ekspansi tiga kolom Harga_* tiap barang jadi baris BARANG-HARGA-CUSTOMER. */
    fun hargaPerTipeDariBarang(row: Map<String, Any?>): List<BarangHargaCustomerEntity> {
        val kode = str(row["Kode"])
        // Without a kode no id can be built, so the row contributes nothing.
        if (kode.isEmpty()) return emptyList()
        // Each of the three Harga_* columns yields at most one row, so a barang gives between 0
        // and 3 rows.
        return HARGA_PER_TIPE.mapNotNull { (kolom, namaTipe) ->
            toBarangHargaCustomer(
                kodeBarang = kode,
                namaTipe = namaTipe,
                harga = dbl(row[kolom])
            )
        }
    }

    /**
     * Satu baris Barang_Multi_Harga -> BarangMultiPriceEntity, dengan
     * `Qty_Min` sebagai jumlah minimum. Harga disimpan apa adanya.
     */
    fun toBarangMultiHarga(row: Map<String, Any?>): BarangMultiPriceEntity {
        val qty = dbl(row["Qty_Min"])
        // Label satuan: Keterangan, atau fallback "<satuan-induk> [<Qty_Min>]"
        // (lihat satuanMultiHarga). Bisa null; baris seperti itu dibuang
        // toBarangMultiHargaRows.
        return BarangMultiPriceEntity(
            id = str(row["id"]),
            kode = str(row["kodeBarang"]),
            satuan = satuanMultiHarga(str(row["Keterangan"]), str(row["SatuanBarang"]), qty) ?: "",
            qty = qty ?: 1.0,
            harga = dbl(row["Harga"]),
            hargaGab = dbl(row["Harga_Gab"]),
            barcode = str(row["Barcode"]),
            rowVersion = getNowMs()
        )
    }

    /**
     * Label satuan multi-harga: `Keterangan` kalau terisi (dan bukan "-"),
     * selain itu `"<satuan-induk> [<Qty_Min>]"`. null kalau satuan-induk
     * kosong atau Qty_Min null.
     */
    internal fun satuanMultiHarga(keterangan: String, satuanInduk: String, qty: Double?): String? {
        val ket = keterangan.trim()
        // A lone "-" in Keterangan counts as empty and falls through to the satuan-induk label.
        if (ket.isNotEmpty() && ket != "-") return ket.properCaseSatuan()
        val induk = satuanInduk.trim()
        if (induk.isNotEmpty() && qty != null) {
            // A whole Qty_Min prints without a decimal part, so induk "DUS" with qty 12.0 gives
            // "Dus [12]", while qty 2.5 gives "Dus [2.5]".
            val qtyTarget = if (qty % 1.0 == 0.0) qty.toLong().toString() else qty.toString()
            return "$induk [$qtyTarget]".properCaseSatuan()
        }
        return null
    }

    private fun String.properCaseSatuan(): String =
        this.split(' ').joinToString(" ") { w ->
            if (w.isEmpty()) w else w.substring(0, 1).uppercase() + w.substring(1).lowercase()
        }

    /**
     * Buang baris tanpa satuan dan duplikat kode+satuan (tanpa beda huruf
     * besar-kecil); yang pertama dipertahankan.
     */
    fun toBarangMultiHargaRows(rows: List<Map<String, Any?>>): List<BarangMultiPriceEntity> {
        val seen = HashSet<String>()
        return rows.map { toBarangMultiHarga(it) }.filter { e ->
            val sat = e.satuan
            // Null & kosong sama-sama dibuang.
            if (sat.isNullOrEmpty()) return@filter false
            // HashSet.add returns false for a key already seen, so only the first row per kode and
            // satuan survives. The key is lowercased, so "Dus" and "DUS" on the same kode collide.
            seen.add("${(e.kode ?: "").lowercase()}|${sat.lowercase()}")
        }
    }

    /**
     * Seperti toBarangMultiHargaRows, lalu satuan tiap baris disaring lewat
     * satuanMultiHargaAman terhadap satuan induk barangnya. Yang ditolak
     * dibuang dan dihitung.
     */
    fun toBarangMultiHargaRowsAman(
        rows: List<Map<String, Any?>>,
        satuanIndukPerKode: (String) -> String?
    ): Pair<List<BarangMultiPriceEntity>, Int> {
        // Duplicates and empty satuan are removed first, so only surviving rows reach the filter.
        val kotor = toBarangMultiHargaRows(rows)
        val bersih = ArrayList<BarangMultiPriceEntity>(kotor.size)
        var dibuang = 0
        for (e in kotor) {
            // A null kode is looked up as an empty string. The entity is copied so that it carries
            // the accepted satuan.
            val aman = satuanMultiHargaAman(e.satuan, satuanIndukPerKode(e.kode ?: ""))
            // Rejected rows are counted, not kept, so the caller can report how many were dropped.
            if (aman != null) bersih.add(e.copy(satuan = aman)) else dibuang++
        }
        return bersih to dibuang
    }

    /** Satu baris Customer_Detail -> CustomerEntity. */
    fun toCustomer(row: Map<String, Any?>): CustomerEntity {
        val kode = str(row["Kode"])
        val nama = str(row["Nama"])
        val saldoAwal = dbl(row["SaldoAwal"])
        val point = dbl(row["Point"])
        // Conversion <= 0 -> null.
        val conversion = dbl(row["Conversion"])?.takeIf { it > 0.0 }
        // Expired hanya disimpan kalau masih setelah hari ini.
        val expired = tgl10(row["Expired"])?.takeIf { it > LocalDate.now().toString() }
        // The expired check compares strings. This works because tgl10 yields yyyy-MM-dd, which
        // sorts in date order. A date equal to today is dropped.
        // Conversion, Expired, Joined dan NPWP tidak punya kolom di customer program ini.
        return CustomerEntity(
            kode = kode,
            id = kode,
            nama = nama,
            alamat = str(row["Alamat"]),
            kota = str(row["Region"]),
            cpTelp = str(row["Telepon"]),
            customerType = customerTypeId(namaTipeKeiko(row["TipeHarga"]) ?: "Standard"),
            saldoAwal = saldoAwal ?: 0.0,
            point = point ?: 0.0,
            createdAt = getNowMs(),
            rowVersion = getNowMs()
        )
    }

    /** Satu baris Supplier_Detail -> SupplierEntity. */
    fun toSupplier(row: Map<String, Any?>): SupplierEntity {
        val kode = str(row["Kode"])
        return SupplierEntity(
            kode = kode,
            id = kode,
            nama = str(row["Nama"]),
            alamat = str(row["Alamat"]),
            telp = str(row["Telepon"]),
            contactPerson = str(row["CP"]),
            keterangan = str(row["Notes"]),
            saldoAwal = dbl(row["SaldoAwal"]) ?: 0.0,
            rowVersion = getNowMs()
        )
    }

    /**
     * Satu baris Lokasi_Stock -> StockEntity. id komposit kode + lokasi.
     */
    fun toStock(row: Map<String, Any?>): StockEntity {
        val lokasi = str(row["Lokasi"])
        val kode = str(row["Kode"])
        // A missing Stock or HPP counts as 0, so finalTotalCost is always a number. Stock 5 with
        // HPP 1200 gives 6000.
        val stok = dbl(row["Stock"]) ?: 0.0
        val hpp = dbl(row["HPP"]) ?: 0.0
        // String kosong/blank -> null.
        val nama = str(row["Nama"]).ifBlank { null }
        val jenis = str(row["Jenis"]).ifBlank { null }
        val satuan = str(row["Satuan"]).ifBlank { null }
        // Stok sumber jadi stok awal: hitung ulang stok berangkat dari angka ini.
        return StockEntity(
            id = kode + lokasi,
            kode = kode,
            lokasi = lokasi,
            stok = stok,
            awal = stok,
            hpp = hpp,
            // Default ke HPP barang.
            lastHpp = hpp,
            rowVersion = getNowMs()
        ).also { it.nama = nama; it.satuan = satuan }
    }

    // ------------------------------------------------------------------ //
    // Coercion defensif nilai baris.
    // ------------------------------------------------------------------ //

    private fun str(v: Any?, default: String = ""): String {
        // Values are trimmed. Only null gets the default, so a blank value becomes an empty
        // string.
        return v?.toString()?.trim() ?: default
    }

    private fun dbl(v: Any?): Double? {
        return when (v) {
            null -> null
            is Number -> v.toDouble()
            is String -> {
                val s = v.trim()
                // A blank or unparseable string becomes null, as does any type that is neither a
                // number nor a string.
                if (s.isEmpty()) null else s.toDoubleOrNull()
            }
            else -> null
        }
    }

    private fun tgl10(v: Any?): String? {
        val s = v?.toString()?.trim() ?: return null
        // "0001-01-01" is treated as no date. take(10) keeps the yyyy-MM-dd part of a datetime
        // string, and anything shorter than 10 characters becomes null.
        if (s.isEmpty() || s.startsWith("0001-01-01")) return null
        return s.take(10).takeIf { it.length == 10 }
    }

    private fun bool(v: Any?, default: Int = 0): Int {
        if (v == null) return default
        if (v is Boolean) return if (v) 1 else 0
        // Any nonzero number counts as true. Types not handled here fall back to the default.
        if (v is Number) return if (v.toInt() != 0) 1 else 0
        if (v is String) {
            val s = v.trim().uppercase()
            // A string other than 1, TRUE or YES gives 0, not the default.
            return if (s == "1" || s == "TRUE" || s == "YES") 1 else 0
        }
        return default
    }

}
