/*
 * Room access to the MopulPricelistPostpaid table: upsert plus a hard delete of every row.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.MopulPricelistPostpaidEntity

@Dao
interface MopulPricelistPostpaidDao {
    @Upsert
    suspend fun upsert(item: MopulPricelistPostpaidEntity)

    @Query("DELETE FROM MopulPricelistPostpaid")
    suspend fun deleteAll()
}
