/*
 * Wraps the tenant database's employee, payroll, payroll payment and cash advance DAOs, stamping
 * each write with a rowVersion before passing it on. Payroll, payment and cash advance saves also
 * set isSynced to 0, while employee saves and every soft delete only hand a timestamp to the DAO.
 * Reads return the entities as the DAO gives them.
 */
package snr.keikopos.shared.repository

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.GajiBayarEntity
import snr.keikopos.db.entities.GajiDetailEntity
import snr.keikopos.db.entities.GajiHeadEntity
import snr.keikopos.db.entities.KaryawanEntity
import snr.keikopos.db.entities.KasBonKaryawanEntity

/** Data penggajian di DB tenant: master karyawan. */
class PenggajianRepository(private val db: KeikoDatabase) {
    /** Karyawan yang belum dihapus, urut nama. */
    suspend fun karyawanList(): List<KaryawanEntity> = db.karyawanDao().selectAll()

    /**
     * The version is the clock time unless the stored rowVersion is already at or past it; for
     * example, rowVersion 5000 with the clock at 4000 gives 5001, so a save always raises it.
     * Clearing isDeleted means saving a deleted employee brings it back.
     */
    suspend fun simpanKaryawan(karyawan: KaryawanEntity) =
        db.karyawanDao().upsert(karyawan.copy(rowVersion = maxOf(System.currentTimeMillis(), karyawan.rowVersion + 1), isDeleted = 0))

    /**
     * The soft delete is done by id, with the current time passed as the stamp.
     */
    suspend fun hapusKaryawan(id: String) = db.karyawanDao().softDelete(id, System.currentTimeMillis())

    /**
     * This is the same rule as the employee save, shared by the payroll, payment and cash advance
     * saves.
     */
    private fun versi(lama: Long) = maxOf(System.currentTimeMillis(), lama + 1)

    /** Semua daftar gaji (termasuk yang terhapus), urut periode. */
    suspend fun gajiList(): List<GajiHeadEntity> = db.gajiDao().selectHead()

    suspend fun gajiByPeriode(periode: String): GajiHeadEntity? = db.gajiDao().selectHeadByPeriode(periode)

    suspend fun gajiDetail(noTrx: String): List<GajiDetailEntity> = db.gajiDao().selectDetail(noTrx)

    /** Kepala dan baris daftar gaji disimpan bersama (baris lama digantikan). */
    suspend fun simpanGaji(head: GajiHeadEntity, detail: List<GajiDetailEntity>) {
        // A single version computed from the head is given to the head and to every detail row, so
        // they all carry the same rowVersion.
        val v = versi(head.rowVersion)
        db.gajiDao().simpan(
            head.copy(rowVersion = v, isDeleted = 0, isSynced = 0),
            detail.map { it.copy(rowVersion = v, isDeleted = 0, isSynced = 0) },
        )
    }

    /**
     * Details are soft-deleted before the head. Both use the plain clock time rather than versi,
     * so this stamp is not forced above the stored rowVersion.
     */
    suspend fun hapusGaji(noTrx: String) {
        val v = System.currentTimeMillis()
        db.gajiDao().softDeleteDetail(noTrx, v)
        db.gajiDao().softDeleteHead(noTrx, v)
    }

    suspend fun gajiBayarList(): List<GajiBayarEntity> = db.gajiDao().selectBayar()

    /**
     * Only the version and isSynced are set here; isDeleted is kept as the caller passed it.
     */
    suspend fun simpanGajiBayar(bayar: GajiBayarEntity) =
        db.gajiDao().upsertBayar(bayar.copy(rowVersion = versi(bayar.rowVersion), isSynced = 0))

    suspend fun kasBonList(): List<KasBonKaryawanEntity> = db.gajiDao().selectKasBon()

    /**
     * As with payments, isDeleted is left as given.
     */
    suspend fun simpanKasBon(kasBon: KasBonKaryawanEntity) =
        db.gajiDao().upsertKasBon(kasBon.copy(rowVersion = versi(kasBon.rowVersion), isSynced = 0))

    suspend fun hapusKasBon(noTrx: String) = db.gajiDao().softDeleteKasBon(noTrx, System.currentTimeMillis())
}
