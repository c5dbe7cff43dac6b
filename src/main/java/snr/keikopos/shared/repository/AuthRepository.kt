package snr.keikopos.shared.repository

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.Serializable
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.models.UsersMasterModel
import snr.keikopos.models.UsersModel
import snr.keikopos.services.RefreshLicenseRequest

/** Kredensial login master (akun tenant). */
@Serializable
data class LoginMasterRequest(val email: String, val password: String)

/**
 * Jawaban login master: akun tenant dengan lisensinya, token sesi, dan data awal tenant
 * (user kasir, perusahaan, hak akses). [retryAfterDetik] diisi server saat sibuk/terlalu sering.
 */
@Serializable
data class LoginMasterResponse(
    val success: Boolean,
    val message: String? = null,
    val user: UsersMasterModel? = null,
    val token: String? = null,
    val users: List<UsersModel> = emptyList(),
    val perusahaan: List<PerusahaanModel> = emptyList(),
    val hakAkses: List<HakAksesModel> = emptyList(),
    val retryAfterDetik: Int? = null,
)

/** Layanan akun & lisensi tenant. */
interface AuthRepository {
    suspend fun loginMaster(email: String, password: String): LoginMasterResponse

    /** Data lisensi terbaru akun [email]. */
    suspend fun refreshLicense(email: String): UsersMasterModel
}

/** [AuthRepository] lewat HTTP ke layanan akun di [baseUrl]. */
class RemoteAuthRepository(
    private val httpClient: HttpClient,
    private val baseUrl: String,
) : AuthRepository {
    override suspend fun loginMaster(email: String, password: String): LoginMasterResponse =
        httpClient.post("$baseUrl/auth/login-master") {
            contentType(ContentType.Application.Json)
            setBody(LoginMasterRequest(email, password))
        }.body()

    override suspend fun refreshLicense(email: String): UsersMasterModel =
        httpClient.post("$baseUrl/auth/refresh-license") {
            contentType(ContentType.Application.Json)
            setBody(RefreshLicenseRequest(email))
        }.body()
}
