package snr.keikopos.import_data

import snr.keikopos.db.entities.PecahStockDetailEntity
import snr.keikopos.db.entities.PecahStockHeadEntity
import kotlin.math.abs

/**
 * Ekstraksi + transformasi pecah stok (SALESOFT).
 *
 * Sumber tabel SALESOFT: PecahStock (NoTrx, Tanggal, KodeBrg, Jumlah, Lokasi, User_ID).
 * Tidak ada tabel head — dokumen = kumpulan baris per NoTrx.
 * No dokumen (noPecah) = `{dbPrefix}-{noTrx}`.
 * Sifat kuantitas:
 *  - Jumlah < 0 → baris SUMBER (barang yang dipecah)
 *  - Jumlah > 0  → baris HASIL (hasil pecahan, abs(Jumlah))
 *  - Jumlah = 0 → baris dilewati
 * Harga = HPP dari master barang.
 */
object HistoryMapperPecahStok {

    data class PecahDokumen(
        val head: PecahStockHeadEntity,
        val details: List<PecahStockDetailEntity>,
    )

    /**
     * SQL extract pecah stok, dibatasi `[dari, sampai)`.
     * Gabung nama/satuan/HPP dari Barang.
     */
    fun queryPecah(dbPrefix: String, dari: String, sampai: String): String = """
        -- impor history Salesoft | prefix noTrx: $dbPrefix
        SELECT p.NoTrx, p.Tanggal, p.KodeBrg, b.Nama AS NamaBrg, p.Jumlah,
               b.Satuan, b.HPP, p.Lokasi, p.User_ID
        FROM PecahStock p
        LEFT JOIN Barang b ON b.Kode = p.KodeBrg
        WHERE p.Tanggal >= '$dari' AND p.Tanggal < '$sampai'
        ORDER BY p.Tanggal, p.NoTrx
    """.trimIndent()

    /**
     * Transformasi dokumen pecah stok: kelompokkan per NoTrx →
     * noPecah = `{dbPrefix}-{NoTrx}`, sifat dari tanda Jumlah,
     * harga = HPP master barang, totalHasil = jumlah subTotal semua detail.
     */
    fun toPecah(
        rows: List<Map<String, Any?>>,
        dbPrefix: String,
        petaBarang: (String) -> String,
        petaLokasi: (String?) -> String,
        sekarang: Long,
    ): List<PecahDokumen> {
        if (rows.isEmpty()) return emptyList()
        val out = mutableListOf<PecahDokumen>()
        // Rows are grouped by trimmed NoTrx, so "12" and " 12" join one document; groupBy keeps
        // first-seen order, which follows the query's ORDER BY Tanggal, NoTrx.
        rows.groupBy { strOrEmpty(it["NoTrx"]).trim() }.forEach { (noTrx, baris) ->
            if (noTrx.isEmpty()) return@forEach
            val noPecah = "$dbPrefix-$noTrx"
            // Head date, location and user come from the first row only; other rows in the same
            // NoTrx may differ without effect on the head.
            val tanggal = tgl19(baris.first()["Tanggal"])
            val lokasiHead = petaLokasi(strOrNull(baris.first()["Lokasi"])?.trim())
            val userId = strOrNull(baris.first()["User_ID"]) ?: "admin"

            val details = baris.mapIndexedNotNull { idx, r ->
                val qtyRaw = numOr0(r["Jumlah"])
                // Unparseable or null Jumlah also reads as 0.0 and is skipped, so bad values
                // vanish silently instead of failing.
                if (qtyRaw == 0.0) return@mapIndexedNotNull null // baris dengan jumlah 0 dilewati

                val namaBarang = strOrNull(r["NamaBrg"])
                val kodeBrg = petaBarang(strOrEmpty(r["KodeBrg"]).trim())
                val lokasi = petaLokasi(strOrNull(r["Lokasi"])?.trim())
                val hpp = numOr0(r["HPP"])
                val qtyAbs = abs(qtyRaw)

                // idx counts all rows including skipped ones, so ordinals and uuid suffixes can
                // have gaps, e.g. rows 0,2 when row 1 had Jumlah 0.
                PecahStockDetailEntity(
                    id = "$noPecah-$idx",
                    noTrx = noPecah,
                    urutan = idx,
                    jenis = if (qtyRaw < 0) "SUMBER" else "HASIL",
                    tanggal = tanggal,
                    kodeBarang = kodeBrg,
                    namaBarang = namaBarang,
                    hpp = hpp.takeIf { it != 0.0 },
                    qty = qtyAbs,
                    satuan = strOrNull(r["Satuan"]),
                    subTotal = qtyAbs * hpp,
                    lokasi = lokasi,
                    rowVersion = sekarang,
                )
            }
            if (details.isEmpty()) return@forEach

            // Head: uuid & noPecah = noPecah, totalHasil = sum subTotal semua detail
            val totalHasil = details.sumOf { it.subTotal ?: 0.0 }
            // totalHasil sums SUMBER and HASIL rows alike, e.g. -2 @ 5000 and +10 @ 1000 give
            // 10000 + 10000 = 20000.
            out.add(
                PecahDokumen(
                    head = PecahStockHeadEntity(
                        id = noPecah,
                        noTrx = noPecah,
                        tanggal = tanggal,
                        lokasi = lokasiHead,
                        totalNilai = totalHasil,
                        totalItem = details.size,
                        userId = userId,
                        rowVersion = sekarang,
                    ),
                    details = details,
                ),
            )
        }
        return out
    }

    // --- helper ---
    private fun numOr0(v: Any?): Double = when (v) {
        // A missing HPP from the LEFT JOIN gives 0.0, so harga becomes null and subTotal 0.
        null -> 0.0
        is Number -> v.toDouble()
        else -> v.toString().trim().replace(",", "").toDoubleOrNull() ?: 0.0
    }
    /**
     * A null NoTrx becomes an empty key, which the grouping step then drops.
     */
    private fun strOrEmpty(v: Any?) = v?.toString() ?: ""
    private fun strOrNull(v: Any?) = v?.toString()
    /** Potong tanggal ke 19 char: "yyyy-MM-dd HH:mm:ss". */
    private fun tgl19(v: Any?) = v?.toString()?.trim()?.take(19) ?: ""
}
