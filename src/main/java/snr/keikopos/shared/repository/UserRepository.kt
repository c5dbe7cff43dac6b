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

    /** Tarik baris yang berubah di server sejak versi terakhir yang ada di lokal. */
    suspend fun downloadDelta() {
        val client = httpClient ?: return
        val sejak = local.selectAfter(0L).maxOfOrNull { it.rowVersion } ?: 0L
        val baru: List<UsersModel> = client.get("$baseUrl/users") { parameter("after", sejak) }.body()
        baru.forEach { local.upsert(it.toEntity()) }
    }
}
