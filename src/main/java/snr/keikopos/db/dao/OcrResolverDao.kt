/*
 * Room access to the OcrResolver table, which maps an OCR item code for a supplier.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.OcrResolverEntity

@Dao
interface OcrResolverDao {
    @Upsert
    suspend fun upsert(resolver: OcrResolverEntity)

    /**
     * Returns null when no mapping exists for that code and supplier pair.
     */
    @Query("SELECT * FROM OcrResolver WHERE kodeBarangOcr = :kodeOcr AND kodeSupplier = :kodeSupplier LIMIT 1")
    suspend fun selectByOcrAndSupplier(kodeOcr: String, kodeSupplier: String): OcrResolverEntity?
}
