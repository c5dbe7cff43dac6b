/*
 * Room access to ResepHead rows. upsert and updateStatus both raise rowVersion above the stored
 * value and clear isSynced. noResepTerakhir returns the highest number for a prefix, and
 * nomorResepBerikutnya uses it to build the next number.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.ResepHeadEntity

@Dao
interface ResepHeadDao {
    @Upsert
    suspend fun upsertBaris(head: ResepHeadEntity)

    /**
     * Stamps a version before the write: the larger of now and the old value plus 1.
     */
    suspend fun upsert(head: ResepHeadEntity) =
        upsertBaris(head.copy(rowVersion = maxOf(System.currentTimeMillis(), head.rowVersion + 1), isSynced = 0))

    @Query("SELECT * FROM ResepHead WHERE isDeleted = 0 ORDER BY noResep DESC")
    suspend fun selectAll(): List<ResepHeadEntity>

    /**
     * Looks up regardless of isDeleted.
     */
    @Query("SELECT * FROM ResepHead WHERE noResep = :noResep LIMIT 1")
    suspend fun selectByNoResep(noResep: String): ResepHeadEntity?

    @Query("UPDATE ResepHead SET status = :status, isSynced = 0, rowVersion = MAX(:now, rowVersion + 1) WHERE noResep = :noResep")
    suspend fun updateStatusPada(noResep: String, status: String, now: Long)

    /**
     * Supplies the current time to updateStatusPada; the SQL MAX then keeps rowVersion rising.
     */
    suspend fun updateStatus(noResep: String, status: String) = updateStatusPada(noResep, status, System.currentTimeMillis())

    /**
     * MAX compares strings, which matches numeric order while the suffix stays padded to four
     * digits.
     */
    @Query("SELECT MAX(noResep) FROM ResepHead WHERE noResep LIKE :prefix || '%'")
    suspend fun noResepTerakhir(prefix: String): String?
}

/** Nomor resep berikutnya untuk [tanggal] (yyyyMMdd): R-yyyyMMdd-0001, R-yyyyMMdd-0002, … */
suspend fun ResepHeadDao.nomorResepBerikutnya(tanggal: String): String {
    // Every number for the day shares this prefix.
    val prefix = "R-$tanggal-"
    // Example: if the last stored number is the prefix plus 0007, akhir is 7. With no row, or a
    // suffix that is not numeric, akhir is 0.
    val akhir = noResepTerakhir(prefix)?.removePrefix(prefix)?.toIntOrNull() ?: 0
    // Adds 1 and pads to four digits: 7 becomes 0008, and 0 becomes 0001.
    return prefix + (akhir + 1).toString().padStart(4, '0')
}
