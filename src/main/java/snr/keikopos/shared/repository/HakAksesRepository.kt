package snr.keikopos.shared.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.toEntity

/** Hak akses tenant: tabel lokal, ditarik dari server bila mode bukan STAND_ALONE. */
class HakAksesRepository(
    private val local: HakAksesDao,
    private val httpClient: HttpClient? = null,
    private val baseUrl: String = "",
) {
    suspend fun downloadDelta() {
        val client = httpClient ?: return
        val sejak = local.selectAfter(0L).maxOfOrNull { it.rowVersion } ?: 0L
        val baru: List<HakAksesModel> = client.get("$baseUrl/hak-akses") { parameter("after", sejak) }.body()
        baru.forEach { local.upsert(it.toEntity()) }
    }
}
