/*
 * Stores payroll: a head per period in gaji_head with numbered lines in gaji_detail, plus salary
 * payments and employee cash advances in their own tables. simpan replaces a head and its lines
 * together. It first soft-deletes every line of the transaction, then upserts the head and the new
 * lines, so lines left out of the new list stay deleted. Deletes are soft: they mark rows unsynced
 * with a new rowVersion.
 */
package snr.keikopos.db.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Upsert
import snr.keikopos.db.entities.GajiBayarEntity
import snr.keikopos.db.entities.GajiDetailEntity
import snr.keikopos.db.entities.GajiHeadEntity
import snr.keikopos.db.entities.KasBonKaryawanEntity

@Dao
interface GajiDao {
    /**
     * Unlike selectHeadByPeriode, this also returns soft-deleted heads.
     */
    @Query("SELECT * FROM gaji_head ORDER BY periode")
    suspend fun selectHead(): List<GajiHeadEntity>

    @Query("SELECT * FROM gaji_head WHERE periode = :periode AND isDeleted = 0 LIMIT 1")
    suspend fun selectHeadByPeriode(periode: String): GajiHeadEntity?

    @Query("SELECT * FROM gaji_detail WHERE noTrx = :noTrx ORDER BY baris")
    suspend fun selectDetail(noTrx: String): List<GajiDetailEntity>

    @Upsert
    suspend fun upsertHead(head: GajiHeadEntity)

    @Upsert
    suspend fun upsertDetail(detail: List<GajiDetailEntity>)

    @Query("UPDATE gaji_detail SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE noTrx = :noTrx")
    suspend fun softDeleteDetail(noTrx: String, rowVersion: Long)

    @Query("UPDATE gaji_head SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE noTrx = :noTrx")
    suspend fun softDeleteHead(noTrx: String, rowVersion: Long)

    /** Kepala dan baris ditulis bersama; baris lama yang tak ada lagi ditandai terhapus. */
    @Transaction
    suspend fun simpan(head: GajiHeadEntity, detail: List<GajiDetailEntity>) {
        // This must run first. The later upsert overwrites re-sent lines with their own isDeleted
        // value, so only lines missing from detail keep the deleted flag.
        softDeleteDetail(head.noTrx, head.rowVersion)
        upsertHead(head)
        upsertDetail(detail)
    }

    @Query("SELECT * FROM gaji_bayar ORDER BY tanggal")
    suspend fun selectBayar(): List<GajiBayarEntity>

    @Upsert
    suspend fun upsertBayar(bayar: GajiBayarEntity)

    @Query("SELECT * FROM kas_bon_karyawan ORDER BY tanggal")
    suspend fun selectKasBon(): List<KasBonKaryawanEntity>

    @Upsert
    suspend fun upsertKasBon(kasBon: KasBonKaryawanEntity)

    @Query("UPDATE kas_bon_karyawan SET isDeleted = 1, isSynced = 0, rowVersion = :rowVersion WHERE noTrx = :noTrx")
    suspend fun softDeleteKasBon(noTrx: String, rowVersion: Long)
}
