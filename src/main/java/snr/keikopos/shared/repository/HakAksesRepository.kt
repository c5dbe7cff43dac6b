package snr.keikopos.shared.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import snr.keikopos.db.dao.HakAksesDao
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.toEntity
import snr.keikopos.models.toModel

/** Hak akses tenant: tabel lokal, ditarik dari server bila mode bukan STAND_ALONE. */
class HakAksesRepository(
    private val local: HakAksesDao,
    private val httpClient: HttpClient? = null,
    private val baseUrl: String = "",
) {
    /** Versi tertinggi yang sudah diterima dari server lewat objek ini; null berarti tarik dari awal. */
    private var sejakServer: Long? = null

    suspend fun getAllHakAkses(): List<HakAksesModel> = local.getAllHakAkses().map { it.toModel() }

    /** Simpan level; nama level yang sudah dipegang level aktif lain ditolak ([KodeSudahDipakaiException]). */
    suspend fun saveHakAkses(hakAkses: HakAksesModel) {
        val pemegang = local.getByLevel(hakAkses.level.trim())
        if (pemegang != null && pemegang.id != hakAkses.id) throw KodeSudahDipakaiException(hakAkses.level.trim(), pemegang.id, pemegang.level)
        local.upsert(hakAkses.copy(level = hakAkses.level.trim(), rowVersion = maxOf(System.currentTimeMillis(), hakAkses.rowVersion + 1), isDeleted = 0).toEntity())
    }

    suspend fun deleteHakAkses(id: String) = local.softDelete(id, System.currentTimeMillis())

    suspend fun downloadDelta() {
        val client = httpClient ?: return
        val sejak = sejakServer ?: 0L
        val baru: List<HakAksesModel> = client.get("$baseUrl/hak-akses") { parameter("after", sejak) }.body()
        val versiLokal = local.selectAfter(0L).associate { it.id to it.rowVersion }
        baru.forEach { if ((versiLokal[it.id] ?: Long.MIN_VALUE) <= it.rowVersion) local.upsert(it.toEntity()) }
        sejakServer = maxOf(sejak, baru.maxOfOrNull { it.rowVersion } ?: sejak)
    }
}
