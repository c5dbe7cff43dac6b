/*
 * Reads and writes rows of the lokasi table through Room. The display reads (selectAll as a Flow,
 * selectAllList, selectByKode) skip rows with isDeleted = 1. selectAfter returns every row with a
 * rowVersion above the cursor, soft-deleted rows included, ordered by rowVersion.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.LokasiEntity

@Dao
interface LokasiDao {
    @Upsert
    suspend fun upsert(lokasi: LokasiEntity)

    /** Lokasi aktif, diurutkan menurut kode. */
    @Query("SELECT * FROM lokasi WHERE isDeleted = 0 ORDER BY kode")
    fun selectAll(): Flow<List<LokasiEntity>>

    @Query("SELECT * FROM lokasi WHERE isDeleted = 0 ORDER BY kode")
    suspend fun selectAllList(): List<LokasiEntity>

    /**
     * Returns null when the kode is missing or its only row is soft-deleted.
     */
    @Query("SELECT * FROM lokasi WHERE kode = :kode AND isDeleted = 0 LIMIT 1")
    suspend fun selectByKode(kode: String): LokasiEntity?

    @Query("SELECT * FROM lokasi WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<LokasiEntity>

    /**
     * The caller picks the rowVersion; a value above the last cursor makes the deleted row show up
     * in selectAfter.
     */
    @Query("UPDATE lokasi SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
