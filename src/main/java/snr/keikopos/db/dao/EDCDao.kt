package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.EDCEntity

@Dao
interface EDCDao {
    @Upsert
    suspend fun upsert(edc: EDCEntity)

    @Query("UPDATE edc SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)

    /** Nama bank mesin EDC aktif, untuk pembayaran non-tunai. */
    @Query("SELECT DISTINCT bank FROM edc WHERE isDeleted = 0 AND bank IS NOT NULL AND bank <> '' ORDER BY bank")
    suspend fun selectBanks(): List<String>

    /** Mesin EDC aktif (no rekening dan bank). */
    @Query("SELECT * FROM edc WHERE isDeleted = 0")
    suspend fun selectAktif(): List<EDCEntity>
}
