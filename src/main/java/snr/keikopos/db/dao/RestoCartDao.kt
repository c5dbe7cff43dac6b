/*
 * Room access to RestoCart, the cart lines kept per mejaId, ordered by table and then by no.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import snr.keikopos.db.entities.RestoCartEntity

@Dao
interface RestoCartDao {
    @Query("SELECT * FROM RestoCart ORDER BY mejaId, no")
    suspend fun selectAll(): List<RestoCartEntity>

    @Query("DELETE FROM RestoCart WHERE mejaId = :mejaId")
    suspend fun clearByMeja(mejaId: String)

    @Insert
    suspend fun insertAll(items: List<RestoCartEntity>)

    /** Ganti isi keranjang [mejaId] dengan [items]. */
    @Transaction
    suspend fun gantiKeranjang(mejaId: String, items: List<RestoCartEntity>) {
        // Runs inside the Room transaction together with insertAll. If the insert fails, the
        // delete is rolled back as well. An empty items list leaves the table's cart empty.
        clearByMeja(mejaId)
        insertAll(items)
    }
}
