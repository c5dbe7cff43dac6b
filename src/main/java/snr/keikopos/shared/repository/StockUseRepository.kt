/*
 * Records daily stock usage. The head, the details and every stock shift are written in one
 * immediate transaction, so either all of them land or none do.
 */
package snr.keikopos.shared.repository

import androidx.room.immediateTransaction
import androidx.room.useWriterConnection
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.geserStok
import snr.keikopos.models.StockUseHeadModel
import snr.keikopos.models.StockUseModel
import snr.keikopos.models.toEntity

/** Penggunaan stok harian: tiap baris mengurangi stok lokasinya dan menambah jumlah terpakainya. */
class StockUseRepository(private val db: KeikoDatabase) {
    /** Simpan satu sesi; baris tanpa lokasi dicatat di lokasi kerja. */
    suspend fun saveTransaction(header: StockUseHeadModel, details: List<StockUseModel>) {
        // One timestamp serves as the rowVersion for the head and every detail.
        val now = System.currentTimeMillis()
        val lokasiKerja = db.lokasiKerja()
        // A blank location is replaced before saving, so the stored detail and its stock shift use
        // the same location.
        val baris = details.map { it.copy(lokasi = it.lokasi.ifBlank { lokasiKerja }) }
        db.useWriterConnection { conn ->
            conn.immediateTransaction {
                db.stockUseDao().upsertHead(header.toEntity().copy(rowVersion = now))
                db.stockUseDao().upsertDetails(baris.map { it.toEntity().copy(rowVersion = now) })
                // Each row lowers stock by qtyUse and adds the same qtyUse to the used amount.
                baris.forEach { db.stockDao().geserStok(it.kodeStock, it.lokasi, -it.qtyUse, terpakai = it.qtyUse) }
            }
        }
    }
}
