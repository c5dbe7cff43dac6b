package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.AkunEntity

@Dao
interface AkunDao {
    @Upsert
    suspend fun upsert(akun: AkunEntity)

    /** Semua akun termasuk yang terhapus lunak; pemanggil menyaring `isDeleted == 0` sendiri. */
    @Query("SELECT * FROM akun ORDER BY kodeAkun")
    fun getAllAkun(): Flow<List<AkunEntity>>

    @Query("SELECT * FROM akun WHERE kodeAkun = :kodeAkun LIMIT 1")
    suspend fun selectByKodeAkun(kodeAkun: String): AkunEntity?

    /** Hapus lunak: baris tetap ada (nama untuk jurnal lama), ditandai untuk sinkronisasi. */
    @Query("UPDATE akun SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE kodeAkun = :kodeAkun")
    suspend fun softDelete(kodeAkun: String, rowVersion: Long)

    /** Sisipkan yang belum ada; kode yang sudah ada (juga yang terhapus lunak) dibiarkan. */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insertIfMissing(akun: List<AkunEntity>)
}
