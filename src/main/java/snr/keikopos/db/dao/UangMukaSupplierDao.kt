package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.UangMukaSupplierEntity

@Dao
interface UangMukaSupplierDao {
    @Upsert
    suspend fun upsert(uangMuka: UangMukaSupplierEntity)

    @Query("SELECT * FROM UangMukaSupplier WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): UangMukaSupplierEntity?

    /** Catat pemakaian uang muka oleh nota [refId]. */
    @Query(
        """UPDATE UangMukaSupplier SET sudahDigunakan = :sudahDigunakan, sisa = :sisa, refId = :refId,
        lunas = :isLunas, updatedAt = :now, isSynced = 0 WHERE id = :id"""
    )
    suspend fun updatePenggunaan(id: String, sudahDigunakan: Double, sisa: Double, refId: String, isLunas: Boolean, now: Long)
}
