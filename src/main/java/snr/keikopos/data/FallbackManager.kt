package snr.keikopos.data

import java.io.File
import java.security.MessageDigest
import java.security.SecureRandom
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import snr.keikopos.db.folderData
import snr.keikopos.models.UsersMasterModel
import snr.keikopos.shared.repository.LoginMasterResponse

/** Login master terakhir yang berhasil, untuk masuk saat server tidak bisa dihubungi. */
@Serializable
data class FallbackLogin(
    val email: String,
    val password: String,
    val user: UsersMasterModel? = null,
    val token: String? = null,
    val operationMode: String = "STAND_ALONE",
    /** "garam:hash" PBKDF2 password; berkas lama tanpa ini memakai [password]. */
    val passwordHash: String? = null,
) {
    /** [ketikan] sama dengan password login terakhir. */
    fun cocok(ketikan: String): Boolean {
        val simpan = passwordHash ?: return password == ketikan
        val garam = Base64.getDecoder().decode(simpan.substringBefore(':'))
        return MessageDigest.isEqual(hashPassword(ketikan, garam), Base64.getDecoder().decode(simpan.substringAfter(':')))
    }
}

private fun hashPassword(password: String, garam: ByteArray): ByteArray =
    SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        .generateSecret(PBEKeySpec(password.toCharArray(), garam, 120_000, 256)).encoded

/** Cache login master mode offline di berkas `fallback-login.json` folder data. */
object FallbackManager {
    private val json = Json { ignoreUnknownKeys = true }

    private fun berkas(): File = File(folderData(), "fallback-login.json")

    fun saveFallback(email: String, password: String, loginRes: LoginMasterResponse, operationMode: String) {
        // Hanya hash bergaram password yang disimpan, bukan password-nya.
        val garam = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val hash = Base64.getEncoder().let { it.encodeToString(garam) + ":" + it.encodeToString(hashPassword(password, garam)) }
        val data = FallbackLogin(email, "", loginRes.user, loginRes.token, operationMode, hash)
        berkas().parentFile?.mkdirs()
        berkas().writeText(json.encodeToString(FallbackLogin.serializer(), data))
    }

    fun loadFallback(): FallbackLogin? = runCatching {
        json.decodeFromString(FallbackLogin.serializer(), berkas().readText())
    }.getOrNull()
}
