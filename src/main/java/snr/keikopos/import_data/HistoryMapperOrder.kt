package snr.keikopos.import_data

import snr.keikopos.db.entities.JualOrderDetailEntity
import snr.keikopos.db.entities.JualOrderHeadEntity

/**
 * Mapper import HISTORY order: membaca JualHeadOrder / JualDetailOrder di server dan
 * memetakan tiap baris ke entity lokal. Kode customer, barang, dan lokasi dipetakan lewat
 * fungsi peta yang diberikan pemanggil.
 */
object HistoryMapperOrder {

    /**
     * Head order yang belum terkirim (Terkirim=0) dalam rentang [dari, sampai).
     * Baris tanpa TglOrder, tanpa Customer, atau dengan Total <= 0 dibuang di SQL.
     */
    fun queryHead(dari: String, sampai: String): String = """
        SELECT NoFaktur, TglOrder, TglKirim, Customer, Total, Discount, Bayar, Sisa,
               Lunas, Salesman, ISNULL(Terkirim,0) AS Terkirim
        FROM JualHeadOrder
        WHERE ISNULL(Terkirim,0) = 0
          AND TglOrder IS NOT NULL
          AND Customer IS NOT NULL
          AND ISNULL(Total,0) > 0
          AND TglOrder >= '${dari.replace("'", "''")}' AND TglOrder < '${sampai.replace("'", "''")}'
        ORDER BY TglOrder, NoFaktur
    """.trimIndent()

    /** Detail order yang head-nya lolos filter yang sama dengan [queryHead] (via EXISTS). */
    fun queryDetail(dari: String, sampai: String): String = """
        SELECT d.NoFak, d.Idx, d.TglFak, d.Jenis, d.KodeBrg, d.HPP, d.Harga, d.Discount,
               d.Qty, d.SubHPP, d.SubTotal, d.SubDiscount, d.Lokasi, d.BKP
        FROM JualDetailOrder d
        WHERE EXISTS (
            SELECT 1 FROM JualHeadOrder h
            WHERE h.NoFaktur = d.NoFak
              AND ISNULL(h.Terkirim,0) = 0
              AND h.TglOrder IS NOT NULL
              AND h.Customer IS NOT NULL
              AND ISNULL(h.Total,0) > 0
              AND h.TglOrder >= '${dari.replace("'", "''")}' AND h.TglOrder < '${sampai.replace("'", "''")}'
        )
        ORDER BY d.NoFak, d.Idx
    """.trimIndent()

    /** Head order -> entity lokal. Nomor order = "<dbPrefix>-<NoFaktur>". */
    fun toHead(
        row: Map<String, Any?>,
        dbPrefix: String,
        petaCustomer: (String) -> String,
        petaLokasi: (String?) -> String,
        lokasiBarisPertama: String?,
        sekarang: Long
    ): JualOrderHeadEntity {
        // A missing NoFaktur becomes an empty string, giving an order number of "<dbPrefix>-".
        val noFaktur = strOrEmpty(row["NoFaktur"]).trim()
        val noOrder = "$dbPrefix-$noFaktur"
        val total = numOr0(row["Total"])
        val sisa = numOr0(row["Sisa"])
        // The status is "OPEN" whatever Sisa is, because both branches of the check yield it;
        // Total fills both the total field and the later total slot, and the other amounts are
        // 0.0.
        return JualOrderHeadEntity(
            noOrder, noOrder,
            tgl19(row["TglOrder"]).orEmpty(), tgl19(row["TglKirim"]),
            petaCustomer(strOrEmpty(row["Customer"]).trim()),
            null,
            strOrNull(row["Salesman"]),
            petaLokasi(lokasiBarisPertama),
            null, total, numOr0(row["Discount"]),
            0.0, total, 0.0, 0.0,
            if (sisa <= 0) "OPEN" else "OPEN", null, "admin",
            sekarang, 0, 0
        )
    }

    /** Detail order -> entity lokal; kode barang dan lokasi dipetakan. */
    fun toDetail(
        row: Map<String, Any?>,
        dbPrefix: String,
        petaBarang: (String) -> String,
        petaLokasi: (String?) -> String,
        sekarang: Long
    ): JualOrderDetailEntity {
        val noFak = strOrEmpty(row["NoFak"]).trim()
        // This must build the order number the same way as toHead, so that orderId matches the
        // head's noOrder.
        val noOrder = "$dbPrefix-$noFak"
        val idx = intOr0(row["Idx"])
        // The id is "<noOrder>-<Idx>", for example prefix "A", NoFak "F01" and Idx 3 give
        // "A-F01-3"; two rows with the same NoFak and Idx map to the same id.
        return JualOrderDetailEntity(
            id = "$noOrder-$idx", noOrder = noOrder, no = idx,
            kodeBarang = petaBarang(strOrEmpty(row["KodeBrg"]).trim()),
            harga = numOr0(row["Harga"]), qty = numOr0(row["Qty"]),
            subTotal = numOr0(row["SubTotal"]),
            lokasi = petaLokasi(strOrNull(row["Lokasi"])),
            rowVersion = sekarang,
        )
    }

    /**
     * Null, blank or unparsable values become 0.0 rather than failing, so a bad cell leaves an
     * amount of zero.
     */
    private fun numOr0(v: Any?): Double = when (v) {
        null -> 0.0
        is Number -> v.toDouble()
        else -> v.toString().trim().toDoubleOrNull() ?: 0.0
    }

    /**
     * Text is parsed as a double and then truncated, so "2.9" becomes 2; Boolean maps to 1 or 0 so
     * that a bit column such as BKP fits an Int.
     */
    private fun intOr0(v: Any?): Int = when (v) {
        null -> 0
        is Boolean -> if (v) 1 else 0
        is Number -> v.toInt()
        else -> v.toString().trim().toDoubleOrNull()?.toInt() ?: 0
    }

    /**
     * Null becomes "" so that trim() and the mapping functions always receive a String.
     */
    private fun strOrEmpty(v: Any?): String = v?.toString() ?: ""

    private fun strOrNull(v: Any?): String? = v?.toString()

    // Ambil 19 karakter pertama ("yyyy-MM-dd HH:mm:ss"); nilai kosong atau null menjadi null.
    private fun tgl19(v: Any?): String? =
        v?.toString()?.trim().orEmpty().takeIf { it.isNotEmpty() }?.take(19)
}
