/*
 * Fetches a fresh license for the email through AuthService and copies its type, expiry,
 * registration and token into the session. A null result or a thrown exception becomes an error
 * message instead.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import snr.keikopos.data.SessionManager
import snr.keikopos.services.AuthService

suspend fun licenseCheckAction(
    email: String,
    sessionManager: SessionManager,
    errorMessage: MutableState<String?>,
    licenseCekBerjalan: MutableState<Boolean>,
) {
    try {
        val result = AuthService().refreshLicense(email)
        if (result != null) {
            // A null license type falls back to "Small".
            sessionManager.muType      = result.type ?: "Small"
            sessionManager.muExpired   = result.expired
            sessionManager.muRegistered = result.registered
            sessionManager.jwtToken    = result.licenseToken
            errorMessage.value         = null
        } else {
            errorMessage.value = "Gagal cek lisensi — server tidak merespon"
        }
    } catch (e: Exception) {
        errorMessage.value = "Gagal cek lisensi: ${e.message}"
    }
    // This runs after success and after any caught failure, so the in-progress flag is cleared on
    // both paths.
    licenseCekBerjalan.value = false
}
