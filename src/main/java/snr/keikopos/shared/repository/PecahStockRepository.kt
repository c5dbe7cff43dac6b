package snr.keikopos.shared.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.geserStok
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.PecahStockDetailModel
import snr.keikopos.models.PecahStockHeadModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel
import snr.keikopos.services.BackgroundSyncManager

/**
 * Pecah stok di DB tenant: baris SUMBER mengurangi stok lokasinya, baris HASIL menambahnya (HPP
 * hasil dari alokasi nilai sumber). Menghapus membalik stok, memulihkan menerapkannya lagi.
 */
class PecahStockRepository(private val db: KeikoDatabase) {
    private val dao get() = db.pecahStockDao()

    /** Simpan dokumen; dokumen bernomor sama yang masih aktif diganti (stok lamanya dibalik dulu). */
    suspend fun saveTransaction(head: PecahStockHeadModel, details: List<PecahStockDetailModel>) {
        val now = System.currentTimeMillis()
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val lama = dao.selectHeadById(head.id)
                if (lama != null && lama.isDeleted == 0) terapkan(dao.selectDetails(lama.noTrx).map { it.toModel() }, balik = true)
                dao.softDeleteDetails(head.noTrx, now)
                dao.upsertHead(head.copy(isDeleted = 0).toEntity().copy(rowVersion = now))
                dao.upsertDetails(details.map { it.toEntity().copy(rowVersion = now) })
                terapkan(details, balik = false)
            }
        }
    }

    /** Kirim dokumen yang belum terkirim lewat sinkronisasi program. */
    suspend fun uploadUnsynced() = BackgroundSyncManager.triggerImmediateSyncAndWait()

    /**
     * Satu halaman riwayat, terbaru dulu: dokumen aktif, atau yang terhapus bila [isDeleted];
     * [query] pola LIKE atas nomor, keterangan dan lokasi ("" = semua).
     */
    suspend fun getRecentHistory(query: String, page: Int, pageSize: Int, isDeleted: Boolean = false): PagedResultModel<PecahStockHeadModel>? {
        val flag = if (isDeleted) 1 else 0
        val baris = dao.selectHeads(query, flag, pageSize, (page - 1).coerceAtLeast(0) * pageSize).map { it.toModel() }
        return PagedResultModel(baris, dao.countHeads(query, flag), page, pageSize)
    }

    suspend fun getDetails(noTrx: String): List<PecahStockDetailModel> = dao.selectDetails(noTrx).map { it.toModel() }

    /** Hapus lunak dokumen [id]; stok sumber dan hasil dikembalikan. */
    suspend fun deleteTransaction(id: String) = tandai(id, terhapus = true)

    /** Pulihkan dokumen [id]; stoknya dipecah lagi. */
    suspend fun undeleteTransaction(id: String) = tandai(id, terhapus = false)

    private suspend fun tandai(id: String, terhapus: Boolean) {
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val head = dao.selectHeadById(id) ?: throw IllegalStateException("Dokumen pecah stok tidak ditemukan")
                if ((head.isDeleted == 1) == terhapus) return@immediateTransaction
                terapkan(dao.selectDetails(head.noTrx).map { it.toModel() }, balik = terhapus)
                dao.upsertHead(
                    head.copy(isDeleted = if (terhapus) 1 else 0, isSynced = 0, rowVersion = maxOf(System.currentTimeMillis(), head.rowVersion + 1))
                )
            }
        }
    }

    private suspend fun terapkan(details: List<PecahStockDetailModel>, balik: Boolean) {
        val arah = if (balik) -1.0 else 1.0
        details.forEach { d ->
            val kode = d.kodeBarang ?: return@forEach
            val lokasi = d.lokasi ?: return@forEach
            val qty = d.qty ?: 0.0
            if (d.jenis == "HASIL") db.stockDao().geserStok(kode, lokasi, arah * qty, hpp = d.hpp)
            else db.stockDao().geserStok(kode, lokasi, -arah * qty)
        }
    }
}
