package snr.keikopos.shared.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import snr.keikopos.db.dao.UserDao
import snr.keikopos.models.UsersModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/** User kasir tenant: tabel lokal, ditarik dari server bila mode bukan STAND_ALONE. */
class UserRepository(
    private val local: UserDao,
    private val httpClient: HttpClient? = null,
    private val baseUrl: String = "",
) {
    suspend fun getActiveUsers(): List<UsersModel> = local.getActiveUsers().map { it.toModel() }

    /**
     * Simpan user; User id yang sudah dipegang user aktif lain ditolak dengan
     * [KodeSudahDipakaiException].
     */
    suspend fun saveUser(user: UsersModel) {
        val pemegang = local.selectByUserId(user.userId.trim())
        if (pemegang != null && pemegang.id != user.id) throw KodeSudahDipakaiException(user.userId.trim(), pemegang.id, pemegang.userName)
        local.upsert(user.copy(userId = user.userId.trim(), rowVersion = maxOf(System.currentTimeMillis(), user.rowVersion + 1), isDeleted = 0).toEntity())
    }

    suspend fun deleteUser(id: String) = local.softDelete(id, System.currentTimeMillis())

    /** Tarik baris yang berubah di server sejak versi terakhir yang ada di lokal. */
    suspend fun downloadDelta() {
        val client = httpClient ?: return
        val sejak = local.selectAfter(0L).maxOfOrNull { it.rowVersion } ?: 0L
        val baru: List<UsersModel> = client.get("$baseUrl/users") { parameter("after", sejak) }.body()
        baru.forEach { local.upsert(it.toEntity()) }
    }
}
