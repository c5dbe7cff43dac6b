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
    /** Versi tertinggi yang sudah diterima dari server lewat objek ini; null berarti tarik dari awal. */
    private var sejakServer: Long? = null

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

    /**
     * Tarik baris yang berubah di server sejak versi server terakhir yang diterima; baris lokal
     * yang lebih baru tidak ditimpa.
     */
    suspend fun downloadDelta() {
        val client = httpClient ?: return
        val sejak = sejakServer ?: 0L
        val baru: List<UsersModel> = client.get("$baseUrl/users") { parameter("after", sejak) }.body()
        val versiLokal = local.selectAfter(0L).associate { it.id to it.rowVersion }
        baru.forEach { if ((versiLokal[it.id] ?: Long.MIN_VALUE) <= it.rowVersion) local.upsert(it.toEntity()) }
        sejakServer = maxOf(sejak, baru.maxOfOrNull { it.rowVersion } ?: sejak)
    }
}
