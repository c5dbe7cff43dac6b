package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Upsert
import snr.keikopos.db.entities.JurnalHeadEntity

@Dao
interface JurnalHeadDao {
    @Upsert
    suspend fun upsertHead(head: JurnalHeadEntity)

    @Query("SELECT * FROM jurnal_head WHERE id = :id LIMIT 1")
    suspend fun selectById(id: String): JurnalHeadEntity?

    @Query("SELECT * FROM jurnal_head WHERE noTrx = :noTrx LIMIT 1")
    suspend fun selectByNoTrx(noTrx: String): JurnalHeadEntity?

    /** Jurnal manual (bukan otomatis), termasuk yang terhapus lunak, terbaru dulu. */
    @Query("SELECT * FROM jurnal_head WHERE isAuto = 0 ORDER BY tanggal DESC, noTrx DESC")
    suspend fun selectManual(): List<JurnalHeadEntity>

    /** Semua jurnal yang tidak terhapus, terbaru dulu. */
    @Query("SELECT * FROM jurnal_head WHERE isDeleted = 0 ORDER BY tanggal DESC, noTrx DESC")
    suspend fun selectAktif(): List<JurnalHeadEntity>

    /** Jurnal sah (tidak terhapus, tidak batal) dengan [referensi] pada rentang tanggal teks. */
    @Query(
        "SELECT * FROM jurnal_head WHERE isDeleted = 0 AND isVoid = 0 AND referensi = :referensi " +
            "AND tanggal >= :dari AND tanggal <= :sampai ORDER BY tanggal"
    )
    suspend fun selectByReferensi(referensi: String, dari: String, sampai: String): List<JurnalHeadEntity>

    @Query("UPDATE jurnal_head SET isDeleted = :isDeleted, isSynced = 0, rowVersion = :rowVersion WHERE id = :id")
    suspend fun setDeleted(id: String, isDeleted: Int, rowVersion: Long)
}
