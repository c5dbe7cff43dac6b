/*
 * Records stock counts and adjusts stock to match, all inside immediate write transactions. Saving
 * first reverses any active earlier version of the same opname, then applies the new one. Delete
 * and restore both go through tandai, which reverses or reapplies the adjustment exactly once.
 * terapkan picks between two paths: unit or variant rows are set to a counted value, while plain
 * items and named batches are shifted by the difference.
 */
package snr.keikopos.shared.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.geserBatch
import snr.keikopos.db.dao.geserStok
import snr.keikopos.feature.transaksi.stock_opname.saveStockOpnameTransaction
import snr.keikopos.models.PagedResultModel
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/**
 * Stock opname di DB tenant. Menyimpan mencatat hasil hitung dan menyesuaikan stok: barang biasa
 * bergeser sebesar selisihnya di lokasi opname (batch yang disebut ikut), varian/unit diset ke
 * jumlah terhitung. Menghapus mengembalikan stok sebelum opname, memulihkan menerapkannya lagi.
 */
class StockOpnameRepository(private val db: KeikoDatabase) {
    /**
     * Looked up from db on every access, not cached.
     */
    private val dao get() = db.stockOpnameDao()

    /**
     * Re-saving an edited opname does not double count: an old difference of +3 and a new one of
     * +5 apply -3 and then +5, for a net change of +5.
     */
    suspend fun saveTransaction(opname: StockOpnameModel) {
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                // A null result means a new opname, so there is nothing to reverse. A soft-deleted
                // version was already reversed by tandai, so it is skipped here.
                val lama = dao.selectById(opname.id)
                if (lama != null && lama.isDeleted == 0) terapkan(lama.toModel(), balik = true)
                // rowVersion is set from the clock alone, not from the incoming model's version.
                dao.upsert(opname.copy(isDeleted = false).toEntity().copy(rowVersion = System.currentTimeMillis()))
                terapkan(opname, balik = false)
            }
        }
    }

    /** Satu halaman riwayat opname bertanggal di [startDate, endDate], terbaru dulu. */
    suspend fun getPagedHistory(
        keyword: String,
        page: Int,
        pageSize: Int,
        startDate: String,
        endDate: String,
        showDeleted: Boolean,
    ): PagedResultModel<StockOpnameModel>? {
        // A blank keyword gives an empty pattern for the DAO.
        val pola = if (keyword.isBlank()) "" else snr.keikopos.util.polaLikeKata(keyword)
        val semua = if (showDeleted) 1 else 0
        // The offset is clamped to zero. For example, page 3 with size 20 gives offset 40, and
        // page 0 gives offset 0.
        val baris = dao.selectHistory(pola, startDate, endDate, semua, pageSize, (page - 1).coerceAtLeast(0) * pageSize)
        // The total comes from a second query with the same filters, not from the size of this
        // page.
        return PagedResultModel(baris.map { it.toModel() }, dao.countHistory(pola, startDate, endDate, semua), page, pageSize)
    }

    /** Hapus lunak opname [id]; stok kembali seperti sebelum opname. */
    suspend fun deleteTransaction(id: String) = tandai(id, terhapus = true)

    /** Pulihkan opname [id]; penyesuaiannya diterapkan lagi. */
    suspend fun undeleteTransaction(id: String) = tandai(id, terhapus = false)

    private suspend fun tandai(id: String, terhapus: Boolean) {
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                val e = dao.selectById(id) ?: throw IllegalStateException("Opname tidak ditemukan")
                // Returns early when the row is already in the requested state, so stock is never
                // reversed or reapplied twice.
                if ((e.isDeleted == 1) == terhapus) return@immediateTransaction
                terapkan(e.toModel(), balik = terhapus)
                // The new version is at least one above the stored one, even if the clock is
                // behind. The row is marked unsynced again.
                dao.upsert(e.copy(isDeleted = if (terhapus) 1 else 0, isSynced = 0, rowVersion = maxOf(System.currentTimeMillis(), e.rowVersion + 1)))
            }
        }
    }

    private suspend fun terapkan(o: StockOpnameModel, balik: Boolean) {
        // With no item code or no location, nothing is adjusted and no error is raised.
        val kode = o.kodeBarang ?: return
        val lokasi = o.lokasi ?: return
        // A null difference counts as 0. The sign flips when reversing.
        val selisih = (o.selisih ?: 0.0) * (if (balik) -1.0 else 1.0)
        if (o.unitId != null || o.varianId != null) {
            // When reversing, sekarang is replaced by sebelum, so the unit or variant goes back to
            // its pre-count value instead of being shifted.
            saveStockOpnameTransaction(if (balik) o.copy(sekarang = o.sebelum) else o)
        } else {
            db.stockDao().geserStok(kode, lokasi, selisih, hpp = o.hpp)
        }
        // A non-blank batch number is shifted by the signed difference on both paths.
        o.noBatch?.takeIf { it.isNotBlank() }?.let { db.batchStockDao().geserBatch(kode, it, lokasi, selisih) }
    }
}
