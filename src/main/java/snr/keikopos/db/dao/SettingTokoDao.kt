/*
 * Reads and writes shop settings keyed by kode in the SettingToko table, and every write through
 * it marks the row as unsynced.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.SettingTokoEntity

@Dao
interface SettingTokoDao {
    @Upsert
    suspend fun upsertBaris(setting: SettingTokoEntity)

    /**
     * Sets rowVersion to the larger of the clock and the old value plus one. For example, a stored
     * 2000 with the clock at 1500 becomes 2001.
     */
    suspend fun upsert(setting: SettingTokoEntity) =
        upsertBaris(setting.copy(rowVersion = maxOf(System.currentTimeMillis(), setting.rowVersion + 1), isSynced = 0))

    @Query("SELECT * FROM SettingToko WHERE kode = :kode AND isDeleted = 0")
    suspend fun selectByKode(kode: String): SettingTokoEntity?

    @Query("SELECT * FROM SettingToko WHERE kode = :kode")
    suspend fun selectByKodeIncludeDeleted(kode: String): SettingTokoEntity?

    @Query("UPDATE SettingToko SET nilai = :nilai, updatedOleh = :oleh, updatedAt = :waktu, rowVersion = :waktu, isSynced = 0 WHERE kode = :kode")
    suspend fun updateNilai(kode: String, nilai: String, oleh: String, waktu: Long)
}
