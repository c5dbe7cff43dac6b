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
            when (session.operationMode) {
                "LOCAL_LAN" -> {
                    val ip = session.localServerIp
                    if (ip.isBlank()) DEFAULT_URL else "http://$ip:8080"
                }
                "CLOUD_VPS" -> DEFAULT_URL
                else        -> DEFAULT_URL
            }
        } catch (e: Exception) {
            DEFAULT_URL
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
