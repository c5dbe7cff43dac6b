/*
 * Room access to the perusahaan table, which is read as a single record.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.PerusahaanEntity

@Dao
interface PerusahaanDao {
    @Upsert
    suspend fun upsert(perusahaan: PerusahaanEntity)

    /**
     * Has LIMIT 1 and no ORDER BY, so if several rows exist, which one is returned is unspecified.
     */
    @Query("SELECT * FROM perusahaan LIMIT 1")
    suspend fun getPerusahaan(): PerusahaanEntity?

    @Query("DELETE FROM perusahaan")
    suspend fun deleteAll()
}
