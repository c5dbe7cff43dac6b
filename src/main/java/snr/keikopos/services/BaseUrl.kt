package snr.keikopos.services

import io.ktor.http.encodeURLPath
import snr.keikopos.data.SessionManager

/**
 * BaseUrl – routes API calls based on the active operation mode.
 *
 *  - LOCAL_LAN  → http://<localServerIp>:8080   (LAN server)
 *  - CLOUD_VPS  → DEFAULT_URL
 */
object BaseUrl {

    // Default URL (fallback when mode is unknown)
    const val DEFAULT_URL = "https://api.example"

    /**
     * Returns the base API URL for the current session's operation mode.
     */
    val BASE_URL: String
        get() = getTenantUrl(SessionManager.getInstance().muEmail)

    /**
     * Returns the root base URL without any email path.
     */
    val ROOT_URL: String
        get() = getRootUrl()

    /**
     * Any exception while reading the session falls back to DEFAULT_URL, so callers always get a
     * usable root.
     */
    private fun getRootUrl(): String {
        val session = SessionManager.getInstance()
        return try {
            hitungRootUrl(session.operationMode, session.localServerIp)
        } catch (e: Exception) {
            DEFAULT_URL
        }
    }

    /** Root URL for [mode] and LAN server [ip]; the cloud URL setting, when filled, replaces DEFAULT_URL. */
    fun hitungRootUrl(mode: String, ip: String): String {
        val cloud = runCatching { SessionManager.getInstance().urlManual }.getOrDefault("").trim().trimEnd('/')
            .ifBlank { DEFAULT_URL }
        return when (mode) {
            "LOCAL_LAN" -> if (ip.isBlank()) cloud else "http://${ip.trim()}:8080"
            "CLOUD_VPS" -> cloud
            else        -> cloud
        }
    }

    private fun getTenantUrl(email: String?): String {
        val base = getRootUrl()

        // Tenant path is taken from the email
        val result = if (email.isNullOrBlank()) base else "$base/${email.encodeURLPath()}"
        println("[BaseUrl] email=$email result=$result")
        return result
    }
}

/** URL tenant [email] di bawah root server [root]: `<root>/<email>`. */
fun urlTenantDiRoot(root: String, email: String): String =
    "${root.trimEnd('/')}/${email.trim().lowercase().encodeURLPath()}"
