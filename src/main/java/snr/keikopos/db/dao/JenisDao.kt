package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.JenisEntity

@Dao
interface JenisDao {
    @Upsert
    suspend fun upsert(jenis: JenisEntity)

    /** Jenis aktif, diurutkan menurut kode. */
    @Query("SELECT * FROM jenis WHERE isDeleted = 0 ORDER BY kode")
    fun selectAll(): Flow<List<JenisEntity>>

    @Query("SELECT * FROM jenis WHERE isDeleted = 0 ORDER BY kode")
    suspend fun selectAllList(): List<JenisEntity>

    @Query("SELECT * FROM jenis WHERE kode = :kode AND isDeleted = 0 LIMIT 1")
    suspend fun selectByKode(kode: String): JenisEntity?

    /** Baris yang berubah sesudah [rowVersion] (termasuk yang terhapus), untuk sinkronisasi. */
    @Query("SELECT * FROM jenis WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<JenisEntity>

    /** Hapus lunak: baris tetap ada sebagai tombstone untuk sinkronisasi. */
    @Query("UPDATE jenis SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)
}
