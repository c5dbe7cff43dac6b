/*
 * Keeps the shipping-company list with soft delete, and sums what is owed to one company from
 * purchase headers.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ExpedisiEntity

@Dao
interface ExpedisiDao {
    @Upsert
    suspend fun upsert(expedisi: ExpedisiEntity)

    @Query("SELECT * FROM Expedisi WHERE isDeleted = 0 ORDER BY nama")
    suspend fun selectAllList(): List<ExpedisiEntity>

    @Query("UPDATE Expedisi SET isDeleted = 1, isSynced = 0, deletedAt = :now, updatedAt = :now WHERE id = :id")
    suspend fun softDelete(id: String, now: Long)

    /** Hutang ongkir per expedisi: biaya perolehan HUTANG_EXPEDISI nota pembelian berlaku. */
    @Query(
        "SELECT IFNULL(SUM(IFNULL(biayaPerolehanHutang, 0)), 0) FROM BeliHead WHERE expedisiId = :id AND isDeleted = 0 " +
            "AND UPPER(IFNULL(tipeBiayaPerolehan, '')) = 'HUTANG_EXPEDISI'"
    )
    /**
     * Reads BeliHead, not Expedisi. Only live purchases whose tipeBiayaPerolehan equals
     * HUTANG_EXPEDISI in any letter case count. Null costs add zero, and no match returns 0.
     */
    suspend fun sumTagihan(id: String): Double
}
