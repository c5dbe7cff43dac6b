/*
 * Keeps pending sales carts: upsert saves one, selectAll lists them with the newest waktu first,
 * and delete removes a row for good by id.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.TempTransaksiEntity

/** Keranjang penjualan yang di-pending. */
@Dao
interface TempTransaksiDao {
    @Upsert
    suspend fun upsert(row: TempTransaksiEntity)

    @Query("SELECT * FROM TempTransaksi ORDER BY waktu DESC")
    suspend fun selectAll(): List<TempTransaksiEntity>

    @Query("DELETE FROM TempTransaksi WHERE id = :id")
    suspend fun delete(id: String)
}
