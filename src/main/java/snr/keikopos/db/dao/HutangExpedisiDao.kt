/*
 * Stores payments of shipping-company debt. It lists live payments newest first, either for all
 * companies or for one expedisiId, and lists them oldest first for an inclusive date range.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.HutangExpedisiEntity

@Dao
interface HutangExpedisiDao {
    @Upsert
    suspend fun upsert(bayar: HutangExpedisiEntity)

    @Query("SELECT * FROM HutangExpedisi WHERE isDeleted = 0 ORDER BY tanggal DESC")
    suspend fun selectAllList(): List<HutangExpedisiEntity>

    /**
     * Uses the same filter as selectAllList plus expedisiId, so a company with no live payments
     * gets an empty list.
     */
    @Query("SELECT * FROM HutangExpedisi WHERE expedisiId = :expedisiId AND isDeleted = 0 ORDER BY tanggal DESC")
    suspend fun selectByExpedisi(expedisiId: String): List<HutangExpedisiEntity>

    /** Pembayaran berlaku bertanggal di [dari, sampai], urut tanggal. */
    @Query("SELECT * FROM HutangExpedisi WHERE isDeleted = 0 AND tanggal >= :dari AND tanggal <= :sampai ORDER BY tanggal")
    suspend fun selectPeriode(dari: String, sampai: String): List<HutangExpedisiEntity>
}
