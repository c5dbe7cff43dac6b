/*
 * Room access to the MoPulPriceList table: upsert, a live ordered list, a lookup by id, and
 * deletes of one row or all rows.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import kotlinx.coroutines.flow.Flow
import snr.keikopos.db.entities.MoPulPriceListEntity

@Dao
interface MoPulPriceListDao {
    @Upsert
    suspend fun upsert(item: MoPulPriceListEntity)

    /**
     * Rows are grouped by type, then provider_nama, with the cheapest harga_modal first within
     * each group.
     */
    @Query("SELECT * FROM MoPulPriceList ORDER BY type, provider_nama, harga_modal")
    fun selectAll(): Flow<List<MoPulPriceListEntity>>

    @Query("SELECT * FROM MoPulPriceList WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): MoPulPriceListEntity?

    @Query("DELETE FROM MoPulPriceList")
    suspend fun deleteAll()

    /**
     * Removes the row for good; it is not a soft delete.
     */
    @Query("DELETE FROM MoPulPriceList WHERE id = :id")
    suspend fun deleteById(id: String)
}
