package snr.keikopos.db

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpResponseValidator
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.header
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import snr.keikopos.data.SessionManager
import snr.keikopos.services.BaseUrl
import snr.keikopos.shared.repository.AuthRepository
import snr.keikopos.shared.repository.JamServer
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.RemoteAuthRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.SyncRepository

/** Klien HTTP bersama dan [RepositorySwitcher] sesi yang sedang berjalan. */
object RepositoryHelper {

    /** Klien JSON bersama; token sesi dikirim sebagai Bearer pada tiap permintaan. */
    val defaultHttpClient: HttpClient by lazy {
        HttpClient {
            install(ContentNegotiation) {
                json(Json { ignoreUnknownKeys = true; isLenient = true })
            }
            install(HttpTimeout) {
                requestTimeoutMillis = 60_000
                connectTimeoutMillis = 30_000
                socketTimeoutMillis = 60_000
            }
            defaultRequest {
                val token = SessionManager.getInstance().jwtToken
                if (!token.isNullOrBlank()) header("Authorization", "Bearer $token")
            }
            // Jam server dari header Date tiap balasan (pemeriksaan folder data membandingkannya).
            HttpResponseValidator { validateResponse { JamServer.catatDariHeaderDate(it.headers["Date"]) } }
        }
    }

    /** Layanan akun & lisensi di root server sesi (awan, atau setelan URL awan). */
    val authRepository: AuthRepository
        get() = RemoteAuthRepository(defaultHttpClient, BaseUrl.ROOT_URL)

    @Volatile
    private var aktif: RepositorySwitcher? = null

    /** Switcher sesi; dibangun dari setelan tersimpan bila belum dipasang. */
    val switcher: RepositorySwitcher
        get() = aktif ?: bangunSwitcherSesi().also { aktif = it }

    @JvmName("ambilSwitcher")
    fun getSwitcher(): RepositorySwitcher = switcher

    /** Sales order repository of the session's switcher. */
    fun getJualOrderRepository(): snr.keikopos.shared.repository.JualOrderRepository = switcher.jualOrderRepository

    fun setSwitcher(switcher: RepositorySwitcher) {
        aktif = switcher
    }

    /** CoA repository of the session's switcher. */
    val coARepository: snr.keikopos.shared.repository.CoARepository get() = switcher.coARepository

    /** Barang repository of the session's switcher. */
    val barangRepository: snr.keikopos.shared.repository.BarangRepository get() = switcher.barangRepository

    /** Sumber data laporan of the session's switcher. */
    val sumberDataLaporan: snr.keikopos.shared.laporan.SumberDataLaporan get() = switcher.sumberDataLaporan

    /** Penggajian (master karyawan) di DB tenant yang terbuka. */
    val penggajianRepository: snr.keikopos.shared.repository.PenggajianRepository
        get() = snr.keikopos.shared.repository.PenggajianRepository(DatabaseHelper.database)

    fun getJualRepository(): snr.keikopos.shared.repository.JualRepository = switcher.jualRepository

    fun getDashboardRepository(): snr.keikopos.shared.repository.DashboardRepository =
        snr.keikopos.shared.repository.DashboardRepository(DatabaseHelper.database)

    /** Antrean kirim data lokal; null selama switcher sesi belum dipasang. */
    fun syncRepositoryAda(): SyncRepository? = aktif?.let { SyncRepository(DatabaseHelper.database) }

    /** Lepas switcher terpasang; akses berikutnya membangunnya ulang dari setelan (mode/IP baru). */
    fun resetSwitcher() {
        aktif = null
    }

    /** Bangun switcher dari mode operasi dan URL tersimpan di [sm]. */
    fun bangunSwitcherSesi(
        sm: SessionManager = SessionManager.getInstance(),
        httpClient: HttpClient = defaultHttpClient,
        baseUrlInput: String = BaseUrl.BASE_URL,
        urlWi: String = BaseUrl.ROOT_URL,
        mode: OperationMode = OperationMode.valueOf(sm.operationMode),
    ): RepositorySwitcher = RepositorySwitcher(mode, httpClient, baseUrlInput, urlWi)
}
