/*
 * Saves warranties and lists the active ones, latest tglMulai first.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.WarrantyEntity

@Dao
interface WarrantyDao {
    @Upsert
    suspend fun upsert(warranty: WarrantyEntity)

    @Query("SELECT * FROM Warranty WHERE isDeleted = 0 ORDER BY tglMulai DESC")
    suspend fun selectAll(): List<WarrantyEntity>
}
