/*
 * Reads and writes the restaurant data row of one barang; the lookup ignores soft-deleted rows.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.BarangRestoranEntity

@Dao
interface BarangRestoranDao {
    @Upsert
    suspend fun upsert(gambar: BarangRestoranEntity)

    @Query("SELECT * FROM BarangRestoran WHERE kodeBarang = :kodeBarang AND isDeleted = 0 LIMIT 1")
    suspend fun selectByKodeBarang(kodeBarang: String): BarangRestoranEntity?
}
