/*
 * Stores customer types. Deletes are soft and stamp a version, so selectAfter, which returns every
 * row changed after a given version including deleted ones, carries them to sync. The deleteById
 * extension uses the current clock time as that version.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.CustomerTypeEntity

@Dao
interface CustomerTypeDao {
    @Upsert
    suspend fun upsert(type: CustomerTypeEntity)

    /** Tipe yang aktif dan belum dihapus, urut [CustomerTypeEntity.sortOrder] lalu nama. */
    @Query("SELECT * FROM customer_types WHERE isDeleted = 0 AND isActive = 1 ORDER BY sortOrder, nama")
    suspend fun selectAllActive(): List<CustomerTypeEntity>

    @Query("SELECT * FROM customer_types WHERE rowVersion > :rowVersion ORDER BY rowVersion")
    suspend fun selectAfter(rowVersion: Long): List<CustomerTypeEntity>

    @Query("UPDATE customer_types SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun softDelete(id: String, rowVersion: Long)

    /**
     * Has no isDeleted filter, so a deleted type is still found.
     */
    @Query("SELECT * FROM customer_types WHERE id = :id")
    suspend fun selectById(id: String): CustomerTypeEntity?
}

/** Hapus (lunak) satu tipe customer. */
suspend fun CustomerTypeDao.deleteById(id: String) = softDelete(id, System.currentTimeMillis())
