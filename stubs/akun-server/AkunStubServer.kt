// Stand-in for the cloud account & licence service (registration, OTP, reset password, master login,
// licence refresh) that this project cannot have. It keeps accounts in memory, "sends" OTP codes by
// printing them on its console, and ALWAYS refuses the licence: no expiry date, no signed licence
// token. It reuses the program's own wire types so the format is the one the program reads.
package stubs.akun

import io.ktor.http.ContentType
import io.ktor.server.application.ApplicationCall
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondText
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import java.security.SecureRandom
import java.time.LocalDate
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import snr.keikopos.models.PerusahaanModel
import snr.keikopos.models.UsersMasterModel
import snr.keikopos.models.UsersModel
import snr.keikopos.services.RefreshLicenseRequest
import snr.keikopos.services.RegisterWithOtpResponse
import snr.keikopos.shared.repository.KirimOtpRequest
import snr.keikopos.shared.repository.LoginMasterRequest
import snr.keikopos.shared.repository.LoginMasterResponse
import snr.keikopos.shared.repository.OtpResponse
import snr.keikopos.shared.repository.RegisterRequest
import snr.keikopos.shared.repository.ResetPasswordBody
import snr.keikopos.shared.repository.ResetPasswordRequestBody
import snr.keikopos.shared.repository.VerifikasiOtpRequest
import snr.keikopos.shared.repository.VerifikasiOtpResponse

class AkunStubServer(val port: Int = 8099, private val jedaDetik: Int = 60) {
    private class Akun(val uid: String, val data: RegisterRequest, var password: String)
    private class Kode(val kode: String, val waktu: Long)

    private val json = Json { ignoreUnknownKeys = true }
    private val acak = SecureRandom()
    private val akun = ConcurrentHashMap<String, Akun>()
    private val kodeDaftar = ConcurrentHashMap<String, Kode>()
    private val kodeReset = ConcurrentHashMap<String, Kode>()
    private val tiket = ConcurrentHashMap<String, String>()
    private var server: EmbeddedServer<*, *>? = null

    /** Kode OTP terakhir yang "dikirim" ke [email] (pendaftaran atau reset), seperti dibaca di kotak masuk. */
    fun kodeTerakhir(email: String): String? =
        listOfNotNull(kodeDaftar[kunci(email)], kodeReset[kunci(email)]).maxByOrNull { it.waktu }?.kode

    private fun kunci(email: String) = email.trim().lowercase()

    fun start(): AkunStubServer {
        server = embeddedServer(Netty, port = port, host = "127.0.0.1") {
            routing {
                post("/auth/otp/kirim") { call.jawab(KirimOtpRequest.serializer(), OtpResponse.serializer()) { kirimKode(kodeDaftar, it.email, "daftar") } }
                post("/auth/otp/verifikasi") { call.jawab(VerifikasiOtpRequest.serializer(), VerifikasiOtpResponse.serializer()) { verifikasi(it) } }
                post("/auth/register") { call.jawab(RegisterRequest.serializer(), RegisterWithOtpResponse.serializer()) { daftar(it) } }
                post("/auth/reset-password/request") {
                    call.jawab(ResetPasswordRequestBody.serializer(), OtpResponse.serializer()) {
                        if (akun[kunci(it.email)] == null) OtpResponse(false, "Email ${it.email.trim()} belum terdaftar.")
                        else kirimKode(kodeReset, it.email, "reset password")
                    }
                }
                post("/auth/reset-password") { call.jawab(ResetPasswordBody.serializer(), OtpResponse.serializer()) { resetPassword(it) } }
                post("/auth/login-master") { call.jawab(LoginMasterRequest.serializer(), LoginMasterResponse.serializer()) { loginMaster(it) } }
                post("/auth/refresh-license") {
                    call.jawab(RefreshLicenseRequest.serializer(), UsersMasterModel.serializer()) {
                        akun[kunci(it.email)]?.let(::lisensi) ?: UsersMasterModel(uid = "")
                    }
                }
            }
        }.also { it.start(wait = false) }
        return this
    }

    fun stop() {
        server?.stop(100, 500)
        server = null
    }

    private suspend fun <A, B> ApplicationCall.jawab(masuk: KSerializer<A>, keluar: KSerializer<B>, olah: (A) -> B) {
        val hasil = olah(json.decodeFromString(masuk, receiveText()))
        respondText(json.encodeToString(keluar, hasil), ContentType.Application.Json)
    }

    private fun kirimKode(peta: ConcurrentHashMap<String, Kode>, email: String, untuk: String): OtpResponse {
        val sekarang = System.currentTimeMillis()
        peta[kunci(email)]?.let { lama ->
            val sisa = jedaDetik - ((sekarang - lama.waktu) / 1000).toInt()
            if (sisa > 0) return OtpResponse(false, "Tunggu $sisa detik sebelum kirim ulang.", sisa)
        }
        val kode = (0 until 6).joinToString("") { acak.nextInt(10).toString() }
        peta[kunci(email)] = Kode(kode, sekarang)
        println("[stub-akun] kode OTP $untuk untuk ${email.trim()}: $kode")
        return OtpResponse(true, "Kode OTP terkirim.", jedaDetik)
    }

    private fun kodeBenar(peta: ConcurrentHashMap<String, Kode>, email: String, kode: String): Boolean {
        val simpan = peta[kunci(email)] ?: return false
        return simpan.kode == kode.trim() && System.currentTimeMillis() - simpan.waktu < 10 * 60_000
    }

    private fun verifikasi(r: VerifikasiOtpRequest): VerifikasiOtpResponse {
        if (akun[kunci(r.email)] != null) return VerifikasiOtpResponse(false, "Email sudah terdaftar.", sudahTerdaftar = true)
        if (!kodeBenar(kodeDaftar, r.email, r.kode)) return VerifikasiOtpResponse(false, "Kode OTP salah atau sudah kedaluwarsa.")
        val t = UUID.randomUUID().toString()
        tiket[t] = kunci(r.email)
        return VerifikasiOtpResponse(true, tiket = t)
    }

    private fun daftar(r: RegisterRequest): RegisterWithOtpResponse {
        if (tiket.remove(r.tiket) != kunci(r.email)) return RegisterWithOtpResponse(false, "Tiket pendaftaran tidak sah. Ulangi verifikasi OTP.")
        if (akun[kunci(r.email)] != null) return RegisterWithOtpResponse(false, "Email sudah terdaftar.")
        val baru = Akun(UUID.randomUUID().toString(), r, r.password)
        akun[kunci(r.email)] = baru
        println("[stub-akun] akun baru ${r.email.trim()} (${r.tipeUsaha}, paket ${r.paket})")
        return RegisterWithOtpResponse(true, "Pendaftaran berhasil.", lisensi(baru))
    }

    private fun resetPassword(r: ResetPasswordBody): OtpResponse {
        val a = akun[kunci(r.email)] ?: return OtpResponse(false, "Email belum terdaftar.")
        if (!kodeBenar(kodeReset, r.email, r.code)) return OtpResponse(false, "Kode OTP salah atau sudah kedaluwarsa.")
        if (r.newPassword.length < 6) return OtpResponse(false, "Password minimal 6 karakter.")
        a.password = r.newPassword
        kodeReset.remove(kunci(r.email))
        return OtpResponse(true, "Password diganti.")
    }

    private fun loginMaster(r: LoginMasterRequest): LoginMasterResponse {
        val a = akun[kunci(r.email)]
        if (a == null || a.password != r.password) return LoginMasterResponse(false, "Email atau password salah.")
        val d = a.data
        return LoginMasterResponse(
            success = true,
            user = lisensi(a),
            token = UUID.randomUUID().toString(),
            users = listOf(UsersModel("${a.uid}-ADMIN", "ADMIN", "admin", a.password, "Admin")),
            perusahaan = listOf(
                PerusahaanModel(a.uid, d.perusahaanNama, alamat = d.perusahaanAlamat, tlp = d.perusahaanTlp, pkp = if (d.isPkp) 1 else 0, tipeUsaha = d.tipeUsaha)
            ),
        )
    }

    /** Data akun tanpa lisensi: layanan pengganti ini tidak pernah memberi masa aktif atau token lisensi. */
    private fun lisensi(a: Akun) = UsersMasterModel(
        uid = a.uid, email = a.data.email.trim(), nama = a.data.nama, type = a.data.paket,
        expired = null, registered = LocalDate.now().toString(), licenseToken = null,
    )
}

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toIntOrNull() ?: 8099
    AkunStubServer(port).start()
    println("[stub-akun] layanan akun pengganti di http://127.0.0.1:$port")
    Thread.currentThread().join()
}
