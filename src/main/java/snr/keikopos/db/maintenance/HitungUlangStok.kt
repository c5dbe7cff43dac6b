/*
 * Rebuilds each stock balance from the stock-moving documents. One reader connection loads every
 * movement row from a single UNION ALL query, plus the last stock opname per item and location.
 * Movements are grouped by (kode, lokasi) and applied to each live Stock row, either from its
 * opening stock or from its opname result. Every row that differs from the stored stok is
 * collected. Only when asked are those rows upserted in one immediate transaction, and a Laporan
 * summarising the counts is returned either way.
 */
package snr.keikopos.db.maintenance

import androidx.room.immediateTransaction
import androidx.room.useReaderConnection
import androidx.room.useWriterConnection
import kotlin.math.abs
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.shared.repository.JualRepository

/**
 * Hitung ulang stok tiap baris `Stock` dari dokumen yang menggesernya (penjualan, pembelian, retur,
 * transfer, pecah stok, penggunaan, stock opname), dengan aturan yang sama seperti saat dokumen itu
 * disimpan. Dengan `terapkan` stok yang berbeda ditulis ulang (dan dikirim lagi ke server).
 */
object HitungUlangStok {

    /**
     * One live Stock row whose recomputed stock differs from the stored stok by more than 1e-6.
     */
    data class Perubahan(
        val kode: String,
        val lokasi: String,
        /** Titik awal hitungan: "awal" (stok awal master) atau "opname <noTrx>". */
        val jangkar: String,
        val stokLama: Double,
        val stokBaru: Double,
    )

    /**
     * Counts add up as follows: stokTetap is hidup minus berubah, and stokTurun is berubah minus
     * stokNaik. contohPerubahan holds at most the first 50 changes.
     */
    data class Laporan(
        val pesan: String,
        val terapkan: Boolean,
        val hidup: Int,
        val berubah: Int,
        val berjangkarOpname: Int,
        val stokTetap: Int,
        val negatifHasilHitung: Int,
        val stokNaik: Int,
        val stokTurun: Int,
        val epoch: Long,
        val contohPerubahan: List<Perubahan>,
    )

    /**
     * One sqlGerak row. tanggal stays text and is compared as a string.
     */
    private class Gerak(val kode: String, val lokasi: String, val tanggal: String, val qty: Double)

    /**
     * The opname's document number, its tanggal text, and the quantity counted (sekarang).
     */
    private class Opname(val noTrx: String, val tanggal: String, val sekarang: Double)

    /**
     * Used only for purchase rows. When both the detail and head location are null or empty, the
     * purchase lands on the alphabetically first non-deleted location, or on '' when there is
     * none.
     */
    private const val LOKASI_PERTAMA = "(SELECT kode FROM lokasi WHERE isDeleted = 0 ORDER BY kode LIMIT 1)"

    /** Gerak stok per dokumen: kode, lokasi, tanggal dokumen, qty (+ masuk, − keluar). */
    private val sqlGerak = """
        SELECT d.kodeBarang, COALESCE(NULLIF(d.lokasi, ''), h.lokasi, ''), IFNULL(h.tanggal, ''), -IFNULL(d.qty, 0)
          FROM JualDetail d JOIN JualHead h ON h.noTrx = d.noTrx
         WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND d.kodeBarang IS NOT NULL AND IFNULL(d.jenis, '') <> ?
        UNION ALL
        SELECT d.kodeBarang, IFNULL(COALESCE(NULLIF(d.lokasi, ''), NULLIF(h.lokasi, ''), $LOKASI_PERTAMA), ''), IFNULL(h.tanggal, ''), IFNULL(d.qty, 0)
          FROM BeliDetail d JOIN BeliHead h ON h.noTrx = d.noTrx
         WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND IFNULL(d.kodeBarang, '') <> ''
        UNION ALL
        SELECT d.kodeBarang, COALESCE(NULLIF(d.lokasi, ''), h.lokasi, ''), IFNULL(h.tanggal, ''), IFNULL(d.qty, 0)
          FROM ReturJual d JOIN ReturJualHead h ON h.noTrx = d.noTrx
         WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND d.kodeBarang IS NOT NULL
        UNION ALL
        SELECT d.kodeBarang, COALESCE(NULLIF(d.lokasi, ''), h.lokasi, ''), IFNULL(h.tanggal, ''), -IFNULL(d.qty, 0)
          FROM ReturBeli d JOIN ReturBeliHead h ON h.noTrx = d.noTrx
         WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND d.kodeBarang IS NOT NULL
        UNION ALL
        SELECT d.kodeBarang, IFNULL(h.lokasiAsal, ''), IFNULL(h.tanggal, ''), -(IFNULL(d.qty, 0) * IFNULL(d.konversi, 1))
          FROM TransferStockDetail d JOIN TransferStockHead h ON h.noTrx = d.noTrx
         WHERE h.isDeleted = 0 AND d.isDeleted = 0
        UNION ALL
        SELECT d.kodeBarang, IFNULL(h.lokasiTujuan, ''), IFNULL(h.tanggal, ''), IFNULL(d.qty, 0) * IFNULL(d.konversi, 1)
          FROM TransferStockDetail d JOIN TransferStockHead h ON h.noTrx = d.noTrx
         WHERE h.isDeleted = 0 AND d.isDeleted = 0
        UNION ALL
        SELECT d.kodeBarang, d.lokasi, IFNULL(h.tanggal, ''), CASE WHEN d.jenis = 'HASIL' THEN IFNULL(d.qty, 0) ELSE -IFNULL(d.qty, 0) END
          FROM PecahStockDetail d JOIN PecahStockHead h ON h.noTrx = d.noTrx
         WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND d.kodeBarang IS NOT NULL AND d.lokasi IS NOT NULL
        UNION ALL
        SELECT kodeStock, IFNULL(lokasi, ''), IFNULL(tglStkUse, ''), -IFNULL(qtyUse, 0) FROM StockUse WHERE isDeleted = 0 AND kodeStock IS NOT NULL
        UNION ALL
        SELECT kodeBarang, lokasi, IFNULL(tanggal, ''), IFNULL(selisih, 0) FROM StockOpname
         WHERE isDeleted = 0 AND kodeBarang IS NOT NULL AND lokasi IS NOT NULL AND varianId IS NULL AND unitId IS NULL
    """.trimIndent()

    /**
     * Hitung ulang stok semua baris `Stock` yang hidup. Tanpa [jangkarOpname] stok = stok awal + semua
     * gerak; dengan [jangkarOpname] barang yang pernah di-opname dihitung dari hasil opname terakhirnya
     * ditambah gerak sesudahnya. Bila [terapkan], stok yang berbeda ditulis.
     */
    suspend fun hitungUlangStokDariDokumen(db: KeikoDatabase, terapkan: Boolean, jangkarOpname: Boolean): Laporan {
        // Read once, so every written row gets at least this rowVersion and the report can return
        // the same value.
        val epoch = System.currentTimeMillis()
        // Both reads finish before any write starts, so the computation runs on in-memory lists.
        val (gerak, opname) = db.useReaderConnection { c ->
            val g = c.usePrepared(sqlGerak) { st ->
                st.bindText(1, JualRepository.JENIS_PPOB)
                // Columns are read in the order kode, lokasi, tanggal, qty. The bound JENIS_PPOB
                // drops sales detail rows of that jenis, while a null jenis counts as '' and is
                // kept.
                buildList { while (st.step()) add(Gerak(st.getText(0), st.getText(1), st.getText(2), st.getDouble(3))) }
            }
            // Rows arrive ordered by tanggal and then rowVersion, and put overwrites earlier
            // entries. Given an earlier and a later opname for the same key, only the later one
            // survives. On equal tanggal, the higher rowVersion wins.
            val o = c.usePrepared(
                "SELECT kodeBarang, lokasi, noTrx, IFNULL(tanggal, ''), IFNULL(sekarang, 0) FROM StockOpname " +
                    "WHERE isDeleted = 0 AND kodeBarang IS NOT NULL AND lokasi IS NOT NULL AND varianId IS NULL AND unitId IS NULL " +
                    "ORDER BY tanggal, rowVersion"
            ) { st ->
                buildMap { while (st.step()) put(st.getText(0) to st.getText(1), Opname(st.getText(2), st.getText(3), st.getDouble(4))) }
            }
            g to o
        }
        // Movements whose key matches no live Stock row are never looked at.
        val gerakPer = gerak.groupBy { it.kode to it.lokasi }
        // Soft-deleted Stock rows are neither checked nor counted in hidup.
        val stok = db.stockDao().selectAllList().filter { it.isDeleted == 0 }
        // The entity is kept alongside the change so it can be copied when writing.
        val perubahan = mutableListOf<Pair<snr.keikopos.db.entities.StockEntity, Perubahan>>()
        var berjangkar = 0
        var negatif = 0
        for (s in stok) {
            val kunci = s.kode to s.lokasi
            val daftar = gerakPer[kunci].orEmpty()
            // With jangkarOpname off, existing opnames are ignored and every row starts from awal.
            val op = if (jangkarOpname) opname[kunci] else null
            // Only movements with a tanggal string strictly after the opname's are added. This
            // excludes the opname's own selisih row from sqlGerak and anything else on the same
            // date. For example, sekarang 10, a later sale of -3 and a same-date purchase of +5
            // gives 7.
            val hasil = if (op != null) {
                berjangkar++
                op.sekarang + daftar.filter { it.tanggal > op.tanggal }.sumOf { it.qty }
            } else {
                // For example, awal 20, a sale of -3, a purchase of +5 and an opname selisih of -2
                // gives 20.
                s.awal + daftar.sumOf { it.qty }
            }
            // The -1e-9 margin keeps floating-point dust around zero from counting as negative.
            if (hasil < -1e-9) negatif++
            if (abs(hasil - s.stok) > 1e-6) {
                // Smaller gaps count as equal. jangkar records whether the result came from "awal"
                // or from the named opname.
                perubahan += s to Perubahan(s.kode, s.lokasi, op?.let { "opname ${it.noTrx}" } ?: "awal", s.stok, hasil)
            }
        }
        // Without terapkan, or with nothing to change, the database is left untouched and the
        // report is still built.
        if (terapkan && perubahan.isNotEmpty()) {
            db.useWriterConnection { c ->
                c.immediateTransaction {
                    // maxOf keeps rowVersion rising even when the stored version is ahead of the
                    // clock. isSynced = 0 queues the row to be sent again.
                    perubahan.forEach { (s, p) ->
                        db.stockDao().upsert(s.copy(stok = p.stokBaru, rowVersion = maxOf(epoch, s.rowVersion + 1), isSynced = 0))
                    }
                }
            }
        }
        // Any change that is not an increase is a decrease, since changes within 1e-6 were never
        // collected.
        val naik = perubahan.count { it.second.stokBaru > it.second.stokLama }
        val pesan = buildString {
            append("${stok.size} stok diperiksa, ${perubahan.size} berbeda dari dokumen")
            // The suffix says whether the differences were written, and it is omitted when there
            // are none.
            if (perubahan.isNotEmpty()) append(if (terapkan) " dan diperbaiki" else " (belum diperbaiki)")
            // negatif counts rows whose recomputed value is below zero, whether or not they
            // changed.
            if (negatif > 0) append(", $negatif minus menurut dokumen")
        }
        return Laporan(
            pesan = pesan,
            terapkan = terapkan,
            hidup = stok.size,
            berubah = perubahan.size,
            berjangkarOpname = berjangkar,
            stokTetap = stok.size - perubahan.size,
            negatifHasilHitung = negatif,
            stokNaik = naik,
            stokTurun = perubahan.size - naik,
            epoch = epoch,
            contohPerubahan = perubahan.take(50).map { it.second },
        )
    }
}
