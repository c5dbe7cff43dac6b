package snr.keikopos.shared.repository

import androidx.room.PooledConnection
import androidx.room.immediateTransaction
import androidx.room.useReaderConnection
import androidx.room.useWriterConnection
import java.util.Base64
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.longOrNull
import snr.keikopos.db.KeikoDatabase

/**
 * Tabel yang disinkronkan baris per baris lewat `/{tenant}/sync/{tabel}` (server LAN dan awan).
 * Tiap tabel punya kolom `rowVersion` dan `isSynced`; tabel transaksi baru cukup ditambahkan di sini.
 */
object TabelSinkron {
    /** Data master: ditarik dari server pada tiap putaran sinkron. */
    val master = listOf(
        "jenis", "lokasi", "Barang", "Stock", "BarangVarian", "BarangUnit", "BarangHargaCustomer",
        "BarangFarmasi", "BarangMultiPrice", "BarangRestoran", "BatchStock", "customer_types",
        "Supplier", "Customer", "Meja", "edc", "biaya", "akun",
    )

    /** Transaksi: dikirim dari terminal yang membuatnya, ditarik terminal lain. */
    val transaksi = listOf(
        "TransferStockHead", "TransferStockDetail", "PecahStockHead", "PecahStockDetail", "StockOpname",
        "StockUseHead", "StockUse", "jurnal_head", "jurnal_detail", "period_status",
        "JualHead", "JualDetail", "JualOrderHead", "JualOrderDetail", "JualVoid", "MopulPrepaid",
        "BeliHead", "BeliDetail", "kas_keluar", "kas_masuk", "biaya_operasional",
        "ReturJualHead", "ReturJual", "ReturBeliHead", "ReturBeli",
        "ServiceTicket", "TicketItem", "DiagnostikChecklist", "ResepHead", "ResepDetail", "Reservasi",
        "production_order", "production_payment", "production_jaminan",
        "OrderRestoran", "order_item_notes", "SettingToko",
        "Hutang", "Piutang", "HutangExpedisi",
    )

    val semua: List<String> get() = master + transaksi
}

/** Satu baris lokal yang menunggu dikirim: `rowid` dan isinya (kolom → nilai). */
class BarisKirim(val rowid: Long, val isi: JsonObject)

/** Baca/tulis baris tabel [TabelSinkron] sebagai objek JSON (kolom → nilai), dipakai server dan klien. */
object BarisTabel {
    private class Kolom(val nama: String, val tipe: String, val pk: Int)

    private suspend fun PooledConnection.kolom(tabel: String): List<Kolom> =
        usePrepared("PRAGMA table_info(\"$tabel\")") { st ->
            buildList { while (st.step()) add(Kolom(st.getText(1), st.getText(2).uppercase(), st.getLong(5).toInt())) }
        }

    private fun nilai(st: androidx.sqlite.SQLiteStatement, i: Int): JsonElement = when (st.getColumnType(i)) {
        androidx.sqlite.SQLITE_DATA_INTEGER -> JsonPrimitive(st.getLong(i))
        androidx.sqlite.SQLITE_DATA_FLOAT -> JsonPrimitive(st.getDouble(i))
        androidx.sqlite.SQLITE_DATA_BLOB -> JsonPrimitive(Base64.getEncoder().encodeToString(st.getBlob(i)))
        androidx.sqlite.SQLITE_DATA_NULL -> JsonNull
        else -> JsonPrimitive(st.getText(i))
    }

    private suspend fun PooledConnection.pilih(sql: String, ikat: (androidx.sqlite.SQLiteStatement) -> Unit): List<BarisKirim> =
        usePrepared(sql) { st ->
            ikat(st)
            buildList {
                while (st.step()) {
                    add(BarisKirim(st.getLong(0), JsonObject((1 until st.getColumnCount()).associate { st.getColumnName(it) to nilai(st, it) })))
                }
            }
        }

    /** Baris yang berubah sesudah versi [sejak], urut versi (jawaban server). */
    suspend fun sejak(db: KeikoDatabase, tabel: String, sejak: Long): List<JsonObject> = db.useReaderConnection { c ->
        c.pilih("SELECT rowid, * FROM \"$tabel\" WHERE rowVersion > ? ORDER BY rowVersion") { it.bindLong(1, sejak) }.map { it.isi }
    }

    /** Versi tertinggi yang sudah sama dengan server (baris bertanda terkirim). */
    suspend fun versiTerakhir(db: KeikoDatabase, tabel: String): Long = db.useReaderConnection { c ->
        c.usePrepared("SELECT MAX(rowVersion) FROM \"$tabel\" WHERE isSynced = ?") { st ->
            st.bindLong(1, 1)
            if (st.step() && !st.isNull(0)) st.getLong(0) else 0L
        }
    }

    /** Baris lokal yang belum terkirim; [semua] = juga yang sudah ditandai terkirim. */
    suspend fun belumTerkirim(db: KeikoDatabase, tabel: String, semua: Boolean = false): List<BarisKirim> = db.useReaderConnection { c ->
        c.pilih("SELECT rowid, * FROM \"$tabel\" WHERE isSynced = ? OR ? = 1") {
            it.bindLong(1, 0)
            it.bindLong(2, if (semua) 1 else 0)
        }
    }

    /**
     * Simpan [baris] ke [tabel]: baris baru ditambah, baris yang ada diganti bila versi kiriman tidak
     * lebih lama ([timpa]: selalu diganti). Baris tersimpan bertanda terkirim (`isSynced = 1`). Kolom
     * yang tidak dikenal tabel ini diabaikan. Kembali jumlah baris yang diterima.
     */
    suspend fun simpan(db: KeikoDatabase, tabel: String, baris: List<JsonObject>, timpa: Boolean = false): Int {
        if (baris.isEmpty()) return 0
        db.useWriterConnection { c ->
            val kolom = c.kolom(tabel)
            c.immediateTransaction {
                val pk = kolom.filter { it.pk > 0 }.sortedBy { it.pk }.map { it.nama }
                baris.forEach { isi ->
                    val dipakai = kolom.filter { it.nama in isi && it.nama != "isSynced" }
                    val nama = dipakai.joinToString(",") { "\"${it.nama}\"" } + ",\"isSynced\""
                    val tanya = dipakai.joinToString(",") { "?" } + ",1"
                    val ubah = dipakai.filter { it.pk == 0 }.map { "\"${it.nama}\" = excluded.\"${it.nama}\"" } + "\"isSynced\" = 1"
                    val sql = "INSERT INTO \"$tabel\" ($nama) VALUES ($tanya) ON CONFLICT(${pk.joinToString(",") { "\"$it\"" }}) " +
                        "DO UPDATE SET ${ubah.joinToString(",")}" + if (timpa) "" else " WHERE excluded.rowVersion >= \"$tabel\".rowVersion"
                    usePrepared(sql) { st ->
                        dipakai.forEachIndexed { i, k -> ikat(st, i + 1, k.tipe, isi[k.nama]) }
                        st.step()
                    }
                }
            }
        }
        db.invalidationTracker.refreshAsync()
        return baris.size
    }

    /** Tandai [baris] terkirim, kecuali yang berubah lagi sejak dibaca. */
    suspend fun tandaiTerkirim(db: KeikoDatabase, tabel: String, baris: List<BarisKirim>) {
        db.useWriterConnection { c ->
            c.immediateTransaction {
                baris.forEach { b ->
                    usePrepared("UPDATE \"$tabel\" SET isSynced = 1 WHERE rowid = ? AND rowVersion = ?") { st ->
                        st.bindLong(1, b.rowid)
                        st.bindLong(2, (b.isi["rowVersion"] as? JsonPrimitive)?.longOrNull ?: 0L)
                        st.step()
                    }
                }
            }
        }
        db.invalidationTracker.refreshAsync()
    }

    private fun ikat(st: androidx.sqlite.SQLiteStatement, i: Int, tipe: String, v: JsonElement?) {
        val p = v as? JsonPrimitive
        if (p == null || p is JsonNull) return st.bindNull(i)
        when {
            "BLOB" in tipe -> st.bindBlob(i, Base64.getDecoder().decode(p.content))
            "INT" in tipe -> p.longOrNull?.let { st.bindLong(i, it) } ?: p.doubleOrNull?.let { st.bindDouble(i, it) } ?: st.bindText(i, p.content)
            "REAL" in tipe || "FLOA" in tipe || "DOUB" in tipe -> p.doubleOrNull?.let { st.bindDouble(i, it) } ?: st.bindText(i, p.content)
            else -> st.bindText(i, p.content)
        }
    }
}
