package snr.keikopos.data

import java.io.File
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
)

/** Cache login master mode offline di berkas `fallback-login.json` folder data. */
object FallbackManager {
    private val json = Json { ignoreUnknownKeys = true }

    private fun berkas(): File = File(folderData(), "fallback-login.json")

    fun saveFallback(email: String, password: String, loginRes: LoginMasterResponse, operationMode: String) {
        val data = FallbackLogin(email, password, loginRes.user, loginRes.token, operationMode)
        berkas().parentFile?.mkdirs()
        berkas().writeText(json.encodeToString(FallbackLogin.serializer(), data))
    }

    fun loadFallback(): FallbackLogin? = runCatching {
        json.decodeFromString(FallbackLogin.serializer(), berkas().readText())
    }.getOrNull()
}
