package snr.keikopos.shared.repository

import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.DailyUserEntity

/** Modal dan setoran kasir per hari (Hitung Kas) di DB lokal terminal ini. */
class DailyUserRepository(private val db: KeikoDatabase) {
    private val dao get() = db.dailyUserDao()

    /** Kas harian semua kasir pada [tanggal] (`yyyy-MM-dd`). */
    suspend fun getDailyUsers(tanggal: String): List<DailyUserEntity> = dao.selectTanggal(tanggal)

    /** Simpan modal dan setoran kasir [userId] pada [tanggal]; false bila gagal tersimpan. */
    suspend fun postDailyUser(id: String, tanggal: String, userId: String, modal: Double?, setoran: Double?): Boolean =
        runCatching {
            dao.upsert(DailyUserEntity(id, tanggal, userId, modal, setoran, rowVersion = System.currentTimeMillis()))
        }.onFailure { println("[DailyUser] gagal simpan $id: ${it.message}") }.isSuccess
}
