/*
 * Stores customer devices and lists only the active ones (isDeleted = 0), always ordered by merek
 * then model.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.DeviceCustomerEntity

@Dao
interface DeviceCustomerDao {
    @Upsert
    suspend fun upsert(device: DeviceCustomerEntity)

    @Query("SELECT * FROM DeviceCustomer WHERE isDeleted = 0 ORDER BY merek, model")
    suspend fun selectAll(): List<DeviceCustomerEntity>

    /** Device yang serial, merek, model, no. polisi atau kode customernya memuat [q]. */
    @Query(
        """SELECT * FROM DeviceCustomer WHERE isDeleted = 0 AND (serialNumber LIKE '%' || :q || '%'
        OR merek LIKE '%' || :q || '%' OR model LIKE '%' || :q || '%' OR noPolisi LIKE '%' || :q || '%'
        OR customerKode LIKE '%' || :q || '%') ORDER BY merek, model""",
    )
    /**
     * Matches q anywhere in any of the five columns. An empty q becomes '%%', which matches every
     * row where at least one of those columns is not null.
     */
    suspend fun search(q: String): List<DeviceCustomerEntity>
}
