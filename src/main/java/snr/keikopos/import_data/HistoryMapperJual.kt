/*
 * Builds the MySQL queries that read sales history for a date range and maps each returned row to
 * a POS sale header or sale line entity. toHead expects the payment rows already grouped by
 * trimmed invoice number, and uses them to split the paid amount into cash and non-cash parts.
 * Both mappers key records as prefix, dash, invoice number, so a line's noTrx equals its header's
 * id when the same prefix is passed. Loosely typed column values go through private helpers that
 * fall back to zero or null instead of throwing.
 */
package snr.keikopos.import_data

import snr.keikopos.db.entities.JualDetailEntity
import snr.keikopos.db.entities.JualHeadEntity

/**
 * Mapper murni MySQL → Entity POS untuk riwayat penjualan (JualHead/
 * JualDetail/Jual_Head_Payment + pemetaan referensi customer/barang/lokasi).
 */
object HistoryMapperJual {

    /**
     * The range is half-open: dari is included and sampai is excluded. Both bounds are spliced
     * into the SQL text exactly as given, so they must already be in a form MySQL compares as
     * dates.
     */
    fun queryHead(dari: String, sampai: String): String = """
        SELECT NoFaktur, TglFaktur, JTempo, Customer, Total, Discount, Bayar, Sisa, Lunas,
               Sisa_Faktur, Disc_Akhir, Charge, Salesman, Kas_ID
        FROM JualHead
        WHERE TglFaktur >= '$dari' AND TglFaktur < '$sampai'
        ORDER BY TglFaktur, NoFaktur
    """.trimIndent()

    fun queryDetail(dari: String, sampai: String): String = """
        SELECT NoFak, Idx, TglFak, Jenis, KodeBrg, HPP, Harga, Discount, Qty, SubHPP,
               SubTotal, SubDiscount, UserID, Lokasi, BKP, Point_Enabled, Satuan2, Konversi
        FROM JualDetail
        WHERE TglFak >= '$dari' AND TglFak < '$sampai'
        ORDER BY NoFak, Idx
    """.trimIndent()

    /**
     * Payments are filtered on the invoice date with the same window, so they line up with the
     * headers from queryHead for the same bounds.
     */
    fun queryPembayaran(dari: String, sampai: String): String = """
        SELECT NoFaktur, Nominal, Account
        FROM Jual_Head_Payment
        WHERE TglFaktur >= '$dari' AND TglFaktur < '$sampai'
        ORDER BY NoFaktur
    """.trimIndent()

    fun toHead(
        row: Map<String, Any?>,
        dbPrefix: String,
        pembayaranPerFaktur: Map<String, List<Map<String, Any?>>>,
        petaCustomer: (kodeLegacy: String) -> String,   // kode → idCustomer lokal
        sekarang: Long
    ): JualHeadEntity {
        val noFaktur = (str(row["NoFaktur"]) ?: "").trim()
        // The same prefix-invoice string serves as both id and noTrx, which keeps ids unique
        // across databases imported with different prefixes.
        val noTrx = "$dbPrefix-$noFaktur"
        val total = num(row["Total"])
        val bayarRemote = num(row["Bayar"])
        val sisa = num(row["Sisa"])
        // Dibayar efektif = Bayar, kalau 0 pakai Total - Sisa.
        val dibayar = if (bayarRemote != 0.0) bayarRemote else (total - sisa)

        // Breakdown tunai/non-tunai dari Jual_Head_Payment: semua nominal positif
        // dihitung non-tunai (dibatasi ke `dibayar`), akun yg tidak kosong
        // dikumpulkan; sisa porsi `dibayar` dianggap tunai.
        var nominalNonTunai = 0.0
        val akunPembayaran = mutableListOf<String>()
        pembayaranPerFaktur[noFaktur].orEmpty().forEach { pay ->
            val nominal = num(pay["Nominal"])
            // Zero or negative amounts are skipped entirely, so their account is not collected
            // into bank either.
            if (nominal <= 0.0) return@forEach
            val akun = (str(pay["Account"]) ?: "").trim()
            nominalNonTunai += nominal
            if (akun.isNotBlank()) akunPembayaran += akun
        }
        // The cap applies only when dibayar is positive. For example, dibayar 100 with payments of
        // 70 and 50 caps non-cash at 100, which leaves cash at 0 and gives NON_TUNAI.
        if (dibayar > 0.0 && nominalNonTunai > dibayar) nominalNonTunai = dibayar
        var nominalTunai = dibayar - nominalNonTunai
        if (nominalTunai < 0.0) nominalTunai = 0.0

        // bank joins the distinct non-blank accounts with a slash, and becomes null when there are
        // none.
        return JualHeadEntity(
            id = noTrx,
            noTrx = noTrx,
            tanggal = tgl(row["TglFaktur"]).orEmpty(),
            customer = petaCustomer(str(row["Customer"]) ?: ""),
            subTotal = total,
            discAkhir = num(row["Disc_Akhir"]),
            charge = num(row["Charge"]),
            total = total,
            bayar = if (bayarRemote != 0.0) bayarRemote else (nominalTunai + nominalNonTunai),
            nonTunai = nominalNonTunai,
            sisa = sisa,
            jTempo = tgl(row["JTempo"]),
            metodeBayar = when {
                // For example, dibayar 100 with non-cash 60 leaves cash at 40, so both are
                // positive and the method is GABUNGAN.
                nominalNonTunai > 0.0 && nominalTunai > 0.0 -> "GABUNGAN"
                nominalNonTunai > 0.0 -> "NON_TUNAI"
                else -> "TUNAI"
            },
            bank = akunPembayaran.distinct().joinToString("/").ifEmpty { null },
            rowVersion = sekarang,
        )
    }

    fun toDetail(
        row: Map<String, Any?>,
        dbPrefix: String,
        petaBarang: (kodeLegacy: String?) -> String?,     // kode → idBarang lokal
        petaLokasi: (noCabang: String?) -> String?,
        sekarang: Long
    ): JualDetailEntity {
        val noFak = (str(row["NoFak"]) ?: "").trim()
        val noTrx = "$dbPrefix-$noFak"
        // idx is used both as the line number and as the id suffix, so two rows with the same
        // invoice and Idx get the same id.
        val idx = int(row["Idx"])
        // A null Point_Enabled defaults to 1 and a null Konversi defaults to 1.0, whereas other
        // missing numbers become 0.
        return JualDetailEntity(
            id = "$noTrx-$idx",
            noTrx = noTrx,
            waktu = tgl(row["TglFak"]),
            no = idx,
            jenis = str(row["Jenis"]),
            kodeBarang = petaBarang(str(row["KodeBrg"]) ?: ""),
            hpp = num(row["HPP"]),
            harga = num(row["Harga"]),
            discount = num(row["Discount"]),
            qty = num(row["Qty"]),
            satuan = str(row["Satuan2"]),
            subHpp = num(row["SubHPP"]),
            subTotal = num(row["SubTotal"]),
            subDiscount = num(row["SubDiscount"]),
            bkp = int(row["BKP"]),
            pointEnabled = if (row["Point_Enabled"] == null) 1 else int(row["Point_Enabled"]),
            konversi = if (row["Konversi"] == null) 1.0 else num(row["Konversi"]),
            lokasi = petaLokasi(str(row["Lokasi"])),
            rowVersion = sekarang,
        )
    }

    // ── konversi nilai kolom ─────────────────────────────────────────
    private fun str(v: Any?): String? = v?.toString()

    private fun num(v: Any?): Double = when (v) {
        // Text that does not parse as a number yields 0.0, so bad data is indistinguishable from a
        // real zero.
        null -> 0.0
        is Number -> v.toDouble()
        else -> v.toString().trim().toDoubleOrNull() ?: 0.0
    }

    private fun int(v: Any?): Int = when (v) {
        // A number is truncated toward zero, so the text "2.7" gives 2. The text "true" or "1"
        // gives 1, and any other unparseable text gives 0.
        null -> 0
        is Boolean -> if (v) 1 else 0
        is Number -> v.toInt()
        else -> {
            val s = v.toString().trim()
            if (s == "true" || s == "1") 1
            else s.toDoubleOrNull()?.toInt() ?: 0
        }
    }

    private fun tgl(v: Any?): String? {
        val s = v?.toString()?.trim().orEmpty()
        // Keeping the first 19 characters leaves a yyyy-MM-dd HH:mm:ss timestamp and drops any
        // fractional seconds.
        return if (s.isEmpty()) null else s.take(19)
    }
}
