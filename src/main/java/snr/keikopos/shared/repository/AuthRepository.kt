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
import snr.keikopos.services.RegisterWithOtpResponse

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

/** Jawaban permintaan kode OTP atau reset password; [retryAfterDetik] = jeda sebelum boleh kirim lagi. */
@Serializable
data class OtpResponse(
    val success: Boolean,
    val message: String = "",
    val retryAfterDetik: Int? = null,
)

@Serializable
data class KirimOtpRequest(val email: String, val noWa: String? = null)

@Serializable
data class VerifikasiOtpRequest(val email: String, val kode: String)

/** Jawaban verifikasi OTP pendaftaran: [tiket] dipakai untuk mendaftar; [sudahTerdaftar] bila email sudah punya akun. */
@Serializable
data class VerifikasiOtpResponse(
    val success: Boolean,
    val message: String = "",
    val tiket: String? = null,
    val sudahTerdaftar: Boolean = false,
)

/** Data pendaftaran akun tenant baru (setelah OTP terverifikasi). */
@Serializable
data class RegisterRequest(
    val tiket: String,
    val email: String,
    val nama: String,
    val password: String,
    val paket: String,
    val tipeUsaha: String,
    val perusahaanNama: String,
    val perusahaanSlogan: String = "",
    val perusahaanAlamat: String = "",
    val perusahaanTlp: String = "",
    val isPkp: Boolean = false,
)

@Serializable
data class ResetPasswordRequestBody(val email: String, val phoneNumber: String? = null)

@Serializable
data class ResetPasswordBody(val email: String, val code: String, val newPassword: String)

/** Layanan akun & lisensi tenant. */
interface AuthRepository {
    suspend fun loginMaster(email: String, password: String): LoginMasterResponse

    /** Data lisensi terbaru akun [email]. */
    suspend fun refreshLicense(email: String): UsersMasterModel

    /** Kirim kode OTP pendaftaran ke [email] (dan WhatsApp [noWa] bila ada). */
    suspend fun kirimOtpDaftar(email: String, noWa: String?): OtpResponse

    suspend fun verifikasiOtpDaftar(email: String, kode: String): VerifikasiOtpResponse

    suspend fun registerWithOtp(request: RegisterRequest): RegisterWithOtpResponse

    /** Kirim kode OTP untuk reset password akun [email]. */
    suspend fun resetPasswordRequest(email: String, phoneNumber: String?): OtpResponse

    suspend fun resetPassword(email: String, code: String, newPassword: String): OtpResponse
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
        kirim("auth/refresh-license", RefreshLicenseRequest(email))

    override suspend fun kirimOtpDaftar(email: String, noWa: String?): OtpResponse =
        kirim("auth/otp/kirim", KirimOtpRequest(email, noWa))

    override suspend fun verifikasiOtpDaftar(email: String, kode: String): VerifikasiOtpResponse =
        kirim("auth/otp/verifikasi", VerifikasiOtpRequest(email, kode))

    override suspend fun registerWithOtp(request: RegisterRequest): RegisterWithOtpResponse =
        kirim("auth/register", request)

    override suspend fun resetPasswordRequest(email: String, phoneNumber: String?): OtpResponse =
        kirim("auth/reset-password/request", ResetPasswordRequestBody(email, phoneNumber))

    override suspend fun resetPassword(email: String, code: String, newPassword: String): OtpResponse =
        kirim("auth/reset-password", ResetPasswordBody(email, code, newPassword))

    private suspend inline fun <reified B, reified R> kirim(jalur: String, isi: B): R =
        httpClient.post("$baseUrl/$jalur") {
            contentType(ContentType.Application.Json)
            setBody(isi)
        }.body()
}
