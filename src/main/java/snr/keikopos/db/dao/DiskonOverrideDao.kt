/*
 * Records discount overrides and lists them by period. The period test compares only the first ten
 * characters of createdAt, so both day bounds are inclusive.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.DiskonOverrideEntity

@Dao
interface DiskonOverrideDao {
    @Upsert
    suspend fun upsert(row: DiskonOverrideEntity)

    /** Override bertanggal [dari]..[sampai] (yyyy-MM-dd), terbaru dulu. */
    @Query("SELECT * FROM DiskonOverride WHERE substr(createdAt, 1, 10) BETWEEN :dari AND :sampai ORDER BY createdAt DESC, id DESC")
    suspend fun selectPeriode(dari: String, sampai: String): List<DiskonOverrideEntity>
}
