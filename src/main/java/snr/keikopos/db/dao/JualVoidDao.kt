/*
 * Logs sale void, delete and edit events, and reads them per document number or per day range.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JualVoidEntity

@Dao
interface JualVoidDao {
    @Upsert
    suspend fun upsert(row: JualVoidEntity)

    /**
     * Returns the entries of one noBukti in createdAt order, oldest first.
     */
    @Query("SELECT * FROM JualVoid WHERE noBukti = :noBukti ORDER BY createdAt")
    suspend fun selectByNoBukti(noBukti: String): List<JualVoidEntity>

    /** Catatan void/hapus/edit bertanggal [dari]..[sampai] (yyyy-MM-dd), terbaru dulu. */
    @Query("SELECT * FROM JualVoid WHERE substr(createdAt, 1, 10) BETWEEN :dari AND :sampai ORDER BY createdAt DESC, id DESC")
    suspend fun selectPeriode(dari: String, sampai: String): List<JualVoidEntity>
}
