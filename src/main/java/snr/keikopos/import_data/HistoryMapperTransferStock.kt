/*
 * Builds SQL text that reads stock-transfer heads and their detail rows for a date range, then
 * turns each result row, given as a column-name map, into head or detail entities. Each
 * transaction number is prefixed with dbPrefix and a hyphen. Detail ids also add the row's Idx. A
 * row is dropped as null when its number is blank or a location or item cannot be mapped.
 * totalDariBaris then sums the mapped details.
 */
package snr.keikopos.import_data

import snr.keikopos.db.entities.TransferStockDetailEntity
import snr.keikopos.db.entities.TransferStockHeadEntity

object HistoryMapperTransferStock {

    /**
     * Dates are embedded as literals with single quotes doubled, and the range is half-open: dari
     * is included, sampai is excluded.
     */
    fun queryTransferHead(dari: String, sampai: String): String = """
        SELECT No_Trx, Tanggal, Dari, Ke, Username
        FROM Stock_Transfer_Head
        WHERE Tanggal >= '${dari.replace("'", "''")}' AND Tanggal < '${sampai.replace("'", "''")}'
        ORDER BY Tanggal, No_Trx
    """.trimIndent()

    fun queryTransferDetail(dari: String, sampai: String): String = """
        SELECT No_Trx, Idx, Tanggal, KodeBrg, NamaBrg, Dari, Ke, Jumlah
        FROM Stock_Transfer
        WHERE Tanggal >= '${dari.replace("'", "''")}' AND Tanggal < '${sampai.replace("'", "''")}'
        ORDER BY Tanggal, No_Trx, Idx
    """.trimIndent()

    fun toHead(
        row: Map<String, Any?>,
        dbPrefix: String,
        petaLokasi: (String?) -> String?,   // Dari/Ke sumber -> id_outlet
        sekarang: Long
    ): TransferStockHeadEntity? {
        val noTrxSumber = strOrEmpty(row["No_Trx"]).trim()
        if (noTrxSumber.isEmpty()) return null
        // If either location maps to null, the whole row is skipped.
        val asal = petaLokasi(strOrNull(row["Dari"])) ?: return null
        val tujuan = petaLokasi(strOrNull(row["Ke"])) ?: return null
        // For example, prefix "A" with No_Trx " 001 " gives "A-001".
        val noTrx = "$dbPrefix-$noTrxSumber"
        return TransferStockHeadEntity(
            id = noTrx,
            noTrx = noTrx,
            tanggal = tgl19(row["Tanggal"]),
            lokasiAsal = asal,
            lokasiTujuan = tujuan,
            userId = strOrNull(row["Username"]) ?: "admin",
            rowVersion = sekarang,
        )
    }

    fun toDetail(
        row: Map<String, Any?>,
        dbPrefix: String,
        petaBarang: (String?) -> String,    // KodeBrg sumber -> id_barang
        petaLokasi: (String?) -> String?,   // Dari/Ke sumber -> id_outlet
        namaBarang: String?,
        satuan: String?,
        hpp: Double,
        sekarang: Long
    ): TransferStockDetailEntity? {
        val noTrxSumber = strOrEmpty(row["No_Trx"]).trim()
        if (noTrxSumber.isEmpty()) return null
        val asal = petaLokasi(strOrNull(row["Dari"])) ?: return null
        val tujuan = petaLokasi(strOrNull(row["Ke"])) ?: return null
        // petaBarang never returns null, so an empty string means no item matched and the row is
        // dropped.
        val kode = petaBarang(strOrEmpty(row["KodeBrg"]).trim())
        if (kode.isEmpty()) return null
        val noTrx = "$dbPrefix-$noTrxSumber"
        // Idx 3 gives id "A-001-3". A missing or unparsable Idx becomes 0, so such rows share one
        // id.
        val idx = intOr0(row["Idx"])
        return TransferStockDetailEntity(
            id = "$noTrx-$idx",
            noTrx = noTrx,
            idx = idx,
            kodeBarang = kode,
            namaBarang = namaBarang ?: strOrNull(row["NamaBrg"]),
            hpp = hpp,
            qty = numOr0(row["Jumlah"]),
            satuan = satuan,
            rowVersion = sekarang,
        )
    }

    /**
     * Returns the summed qty and the row count. An empty collection gives (0.0, 0).
     */
    fun totalDariBaris(baris: Collection<TransferStockDetailEntity>): Pair<Double, Int> =
        baris.fold(0.0) { acc, d -> acc + d.qty } to baris.size

    private fun numOr0(v: Any?): Double = when (v) {
        null -> 0.0
        is Number -> v.toDouble()
        else -> v.toString().trim().replace(",", "").toDoubleOrNull() ?: 0.0
    }

    private fun intOr0(v: Any?): Int = when (v) {
        null -> 0
        is Number -> v.toInt()
        else -> v.toString().trim().toDoubleOrNull()?.toInt() ?: 0
    }

    private fun strOrEmpty(v: Any?): String = v?.toString() ?: ""
    private fun strOrNull(v: Any?): String? = v?.toString()
    private fun tgl19(v: Any?): String? {
        val s = v?.toString()?.trim().orEmpty()
        // Blank text gives null. Anything else is cut to at most 19 characters.
        return if (s.isEmpty()) null else s.take(19)
    }
}
