/*
 * Stores access rights per level in hak_akses. The ordinary reads skip soft-deleted rows.
 * selectAfter returns every row changed after a version, deleted ones included, oldest change
 * first.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.HakAksesEntity

@Dao
interface HakAksesDao {
    @Upsert
    suspend fun upsert(hakAkses: HakAksesEntity)

    @Query("SELECT * FROM hak_akses WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<HakAksesEntity>

    @Query("SELECT * FROM hak_akses WHERE isDeleted = 0 ORDER BY level")
    suspend fun getAllHakAkses(): List<HakAksesEntity>

    @Query("SELECT * FROM hak_akses WHERE level = :level AND isDeleted = 0 LIMIT 1")
    suspend fun getByLevel(level: String): HakAksesEntity?

    @Query("UPDATE hak_akses SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)

    /**
     * Removes every row physically, unlike softDelete, so no deleted marker remains for
     * selectAfter to return.
     */
    @Query("DELETE FROM hak_akses")
    suspend fun deleteAll()
}
