/*
 * Builds SQL SELECT text for the Piutang, Hutang and AturStock tables and two detail views, and
 * turns each result row, given as a column-name map, into a local entity. The caller runs a query,
 * then passes each row to the matching mapper with the same dbPrefix, lookup functions that turn
 * source codes into local codes, and a timestamp that becomes the row version. Date filters take
 * dari as an inclusive lower bound and sampai as an exclusive upper bound, and any single quote in
 * them is doubled before it goes into the SQL text. Each mapped noTrx is dbPrefix, a hyphen, then
 * the trimmed source number.
 */
package snr.keikopos.import_data

import snr.keikopos.db.entities.HutangEntity
import snr.keikopos.db.entities.PiutangEntity
import snr.keikopos.db.entities.StockOpnameEntity

/**
 * Holds no state, so its functions can be called in any order and from any thread.
 */
object HistoryMapperHutangPiutangOpname {

    /**
     * Null, or text that does not parse after trimming, becomes 0.0. For example, " 12.5 " gives
     * 12.5 and "abc" gives 0.0.
     */
    private fun numOr0(v: Any?): Double = when (v) {
        null -> 0.0; is Number -> v.toDouble()
        else -> v.toString().trim().toDoubleOrNull() ?: 0.0
    }
    /**
     * A null value gives "" here, while strOrNull keeps it as null.
     */
    private fun strOrEmpty(v: Any?): String = v?.toString() ?: ""
    private fun strOrNull(v: Any?): String? = v?.toString()
    /**
     * Trims the text and keeps at most its first 19 characters. This cuts fractional seconds from
     * a timestamp in yyyy-MM-dd HH:mm:ss form. Null gives "".
     */
    private fun tgl19(v: Any?): String = v?.toString()?.trim()?.take(19) ?: ""
    // ── Query: Piutang ──
    fun queryPiutang(dbPrefix: String, dari: String, sampai: String): String = """
        -- impor history Salesoft | prefix noTrx: $dbPrefix
        SELECT NoFaktur, TglFaktur, Customer, Bayar, Keterangan, ID_Penjualan
        FROM Piutang
        WHERE TglFaktur >= '${dari.replace("'", "''")}' AND TglFaktur < '${sampai.replace("'", "''")}'
        ORDER BY TglFaktur, NoFaktur
    """.trimIndent()

    // ── Query: Hutang ──
    fun queryHutang(dbPrefix: String, dari: String, sampai: String): String = """
        -- impor history Salesoft | prefix noTrx: $dbPrefix
        SELECT NoFaktur, TglFaktur, Supplier, Bayar, Keterangan, Beli_ID
        FROM Hutang
        WHERE TglFaktur >= '${dari.replace("'", "''")}' AND TglFaktur < '${sampai.replace("'", "''")}'
        ORDER BY TglFaktur, NoFaktur
    """.trimIndent()

    // ── Query: AturStock (Stock Opname) ──
    fun queryAturStock(dbPrefix: String, dari: String, sampai: String): String = """
        -- impor history Salesoft | prefix noTrx: $dbPrefix
        SELECT NoTrx, Tanggal, KodeBrg, NamaBrg, Sebelum, Sekarang, Selisih, HPP, Subtotal,
               Keterangan, Lokasi
        FROM AturStock
        WHERE Tanggal >= '${dari.replace("'", "''")}' AND Tanggal < '${sampai.replace("'", "''")}'
        ORDER BY Tanggal, NoTrx, KodeBrg, Lokasi
    """.trimIndent()

    // ── Query: Supplier_Detail ──
    fun querySupplierDetail(): String = """
        -- impor history Salesoft | saldo supplier (view Supplier_Detail)
        SELECT Kode, SaldoAwal, Sisa, Bayar_Hutang, Saldo
        FROM Supplier_Detail
        ORDER BY Kode
    """.trimIndent()

    // ── Query: Customer_Detail ──
    fun queryCustomerDetail(): String = """
        -- impor history Salesoft | saldo/piutang customer (view Customer_Detail)
        SELECT Kode, SaldoAwal, Sisa, Bayar_Piutang, Saldo
        FROM Customer_Detail
        ORDER BY Kode
    """.trimIndent()

    fun toPiutang(
        row: Map<String, Any?>,
        dbPrefix: String,
        petaCustomer: (String) -> String,
        sekarang: Long
    ): PiutangEntity {
        // The code is trimmed before lookup, so padded and unpadded codes reach petaCustomer as
        // the same key.
        val customer = strOrEmpty(row["Customer"]).trim()
        val bayar = numOr0(row["Bayar"])

        // With prefix "A" and NoFaktur " 001 ", noTrx is "A-001". It fills both of the first two
        // constructor slots.
        val noTrx =
            "$dbPrefix-${strOrEmpty(row["NoFaktur"]).trim()}"
        // The arguments are positional, so their order must match the PiutangEntity constructor.
        // Bayar fills both amount slots, and the next amount is 0.0.
        return PiutangEntity(
            noTrx,
            noTrx,
            tgl19(row["TglFaktur"]),
            petaCustomer(customer),
            null,
            bayar,
            bayar,
            0.0,
            "",
            strOrNull(row["Keterangan"]),
            null,
            "admin",
            sekarang,
            0,
            0,
            null,
            null,
            "TUNAI",
            "",
            null,
            null,
            null,
        )
    }

    // ── Mapping: Hutang ──
    fun toHutang(
        row: Map<String, Any?>,
        dbPrefix: String,
        petaSupplier: (String) -> String,
        sekarang: Long
    ): HutangEntity {
        val supplier = strOrEmpty(row["Supplier"]).trim()
        val bayar = numOr0(row["Bayar"])

        val noTrx = "$dbPrefix-${strOrEmpty(row["NoFaktur"]).trim()}"
        // Uses the same argument layout as toPiutang, with the supplier code passed through
        // petaSupplier.
        return HutangEntity(
            noTrx,
            noTrx,
            tgl19(row["TglFaktur"]),
            petaSupplier(supplier),
            null,
            bayar,
            bayar,
            0.0,
            "",
            strOrNull(row["Keterangan"]),
            null,
            "admin",
            sekarang,
            0,
            0,
            null,
            null,
            "TUNAI",
            "",
            null,
            null,
            null,
        )
    }

    // ── Mapping: AturStock ──
    fun toStockOpname(
        row: Map<String, Any?>,
        dbPrefix: String,
        petaBarang: (String) -> String,
        petaLokasi: (String?) -> String?,
        sekarang: Long,
    ): StockOpnameEntity {
        val kodeBarang = petaBarang(strOrEmpty(row["KodeBrg"]).trim())
        // A null Lokasi reaches petaLokasi as null, and the mapped location may also be null.
        val lokasi = petaLokasi(strOrNull(row["Lokasi"])?.trim())

        val noTrx = "$dbPrefix-${strOrEmpty(row["NoTrx"]).trim()}"
        // The id joins noTrx, kodeBarang and lokasi, so one transaction yields one row per item
        // and location. A null lokasi appears as the text "null", giving for example
        // "A-5-BRG1-null".
        return StockOpnameEntity(
            id = "$noTrx-$kodeBarang-$lokasi",
            noTrx = noTrx,
            kodeBarang = kodeBarang,
            lokasi = lokasi,
            tanggal = tgl19(row["Tanggal"]),
            namaBarang = strOrNull(row["NamaBrg"]),
            sebelum = numOr0(row["Sebelum"]),
            sekarang = numOr0(row["Sekarang"]),
            selisih = numOr0(row["Selisih"]),
            hpp = numOr0(row["HPP"]),
            total = numOr0(row["Subtotal"]),
            keterangan = strOrNull(row["Keterangan"]),
            userId = "admin",
            rowVersion = sekarang,
            isDeleted = 0,
            isSynced = 0,
        )
    }

}
