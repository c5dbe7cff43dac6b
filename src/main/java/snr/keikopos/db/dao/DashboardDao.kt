package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query

/** Penjualan satu hari (tanggal 'yyyy-MM-dd'): nilai baris, laba kotor dan jumlah baris item. */
data class PenjualanPerTanggal(val tanggal: String, val totalSubTotal: Double, val labaKotor: Double, val itemBarang: Double)

/** Jumlah nota satu hari (tanggal 'yyyy-MM-dd'). */
data class NotaPerTanggal(val tanggal: String, val jumlahNota: Double)

/** Barang terjual dalam rentang: nama, qty dan nilainya. */
data class BarangTerjual(val kode: String, val nama: String, val qty: Double, val nilai: Double)

/** Nota satu kasir dalam rentang: jumlah, total dan bagian tunainya. */
data class NotaKasir(val nama: String, val nota: Int, val total: Double, val tunai: Double)

/** Barang yang stoknya menipis: kode dan stok terkecilnya di semua lokasi. */
data class StokMenipis(val kode: String, val stok: Double?)

/** Angka beranda dan dashboard dari nota penjualan yang berlaku, rentang tanggal [dari]..[sampai] ('yyyy-MM-dd'). */
@Dao
interface DashboardDao {
    @Query(
        """SELECT substr(h.tanggal, 1, 10) AS tanggal, IFNULL(SUM(d.subTotal), 0) AS totalSubTotal,
        IFNULL(SUM(IFNULL(d.subTotal, 0) - IFNULL(d.subHpp, IFNULL(d.hpp, 0) * IFNULL(d.qty, 0))), 0) AS labaKotor,
        COUNT(d.id) AS itemBarang
        FROM JualDetail d JOIN JualHead h ON h.noTrx = d.noTrx
        WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND substr(h.tanggal, 1, 10) >= :dari AND substr(h.tanggal, 1, 10) <= :sampai
        GROUP BY substr(h.tanggal, 1, 10)"""
    )
    suspend fun penjualanPerTanggal(dari: String, sampai: String): List<PenjualanPerTanggal>

    @Query(
        """SELECT substr(tanggal, 1, 10) AS tanggal, COUNT(*) AS jumlahNota FROM JualHead
        WHERE isDeleted = 0 AND substr(tanggal, 1, 10) >= :dari AND substr(tanggal, 1, 10) <= :sampai
        GROUP BY substr(tanggal, 1, 10)"""
    )
    suspend fun notaPerTanggal(dari: String, sampai: String): List<NotaPerTanggal>

    @Query(
        """SELECT IFNULL(d.kodeBarang, '-') AS kode, IFNULL(MAX(d.namaBarang), IFNULL(d.kodeBarang, '-')) AS nama, IFNULL(SUM(d.qty), 0) AS qty,
        IFNULL(SUM(d.subTotal), 0) AS nilai
        FROM JualDetail d JOIN JualHead h ON h.noTrx = d.noTrx
        WHERE h.isDeleted = 0 AND d.isDeleted = 0 AND substr(h.tanggal, 1, 10) >= :dari AND substr(h.tanggal, 1, 10) <= :sampai
        GROUP BY d.kodeBarang ORDER BY qty DESC, nilai DESC LIMIT :batas"""
    )
    suspend fun barangTerlaris(dari: String, sampai: String, batas: Int): List<BarangTerjual>

    @Query(
        """SELECT IFNULL(userId, '-') AS nama, COUNT(*) AS nota, IFNULL(SUM(total), 0) AS total,
        IFNULL(SUM(total - nonTunai - sisa), 0) AS tunai FROM JualHead
        WHERE isDeleted = 0 AND substr(tanggal, 1, 10) >= :dari AND substr(tanggal, 1, 10) <= :sampai
        GROUP BY IFNULL(userId, '-')"""
    )
    suspend fun notaPerKasir(dari: String, sampai: String): List<NotaKasir>

    /** Sisa piutang nota penjualan yang berlaku; [jatuhTempoSebelum] kosong = semua, selain itu yang jatuh temponya sebelum tanggal itu. */
    @Query("SELECT IFNULL(SUM(sisa), 0) FROM JualHead WHERE isDeleted = 0 AND (:jatuhTempoSebelum = '' OR (jTempo IS NOT NULL AND jTempo != '' AND substr(jTempo, 1, 10) < :jatuhTempoSebelum))")
    suspend fun saldoPiutang(jatuhTempoSebelum: String): Double

    /** Sisa hutang nota pembelian yang berlaku. */
    @Query("SELECT IFNULL(SUM(sisa), 0) FROM BeliHead WHERE isDeleted = 0")
    suspend fun saldoHutang(): Double

    /** Uang muka supplier bertanggal [dari]..[sampai]: (jumlah, metode). */
    @Query("SELECT * FROM uang_muka_supplier WHERE isDeleted = 0 AND substr(tanggal, 1, 10) >= :dari AND substr(tanggal, 1, 10) <= :sampai")
    suspend fun uangMukaSupplier(dari: String, sampai: String): List<snr.keikopos.db.entities.UangMukaSupplierEntity>

    @Query("SELECT COUNT(DISTINCT kode) FROM Stock WHERE isDeleted = 0 AND stok <= :batas")
    suspend fun jumlahStokMenipis(batas: Double): Int

    @Query("SELECT kode, MIN(stok) AS stok FROM Stock WHERE isDeleted = 0 AND stok <= :batas GROUP BY kode ORDER BY stok")
    suspend fun stokMenipis(batas: Double): List<StokMenipis>

    /** Versi data penjualan dan retur: naik tiap nota atau retur disimpan, diubah atau dibatalkan. */
    @Query("SELECT (SELECT IFNULL(MAX(rowVersion), 0) + COUNT(*) FROM JualHead) * 31 + (SELECT IFNULL(MAX(rowVersion), 0) + COUNT(*) FROM ReturJualHead)")
    suspend fun versiPenjualan(): Long
}
