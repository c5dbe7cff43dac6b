package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.SupplierEntity

@Dao
interface SupplierDao {
    @Upsert
    suspend fun upsert(supplier: SupplierEntity)

    @Query("SELECT * FROM Supplier WHERE isDeleted = 0 ORDER BY nama")
    suspend fun selectAllList(): List<SupplierEntity>
}
