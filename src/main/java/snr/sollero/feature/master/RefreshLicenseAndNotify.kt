/*
 * Fetches fresh license data for an email, copies it into the session and reports the outcome in a
 * snackbar.
 */
package snr.sollero.feature.master

import androidx.compose.material3.SnackbarHostState
import snr.sollero.data.SessionManager
import snr.sollero.services.AuthService

suspend fun refreshLicenseAndNotify(
    authService: AuthService,
    email: String,
    sessionManager: SessionManager,
    snackbarHostState: SnackbarHostState,
) {
    try {
        val refreshed = authService.refreshLicense(email)
        if (refreshed != null) {
            // A null type falls back to "Small"; the other fields are copied as returned.
            sessionManager.muType = refreshed.type ?: "Small"
            sessionManager.muExpired = refreshed.expired
            sessionManager.muRegistered = refreshed.registered
            sessionManager.jwtToken = refreshed.licenseToken
            snackbarHostState.showSnackbar("Lisensi berhasil diperbarui dari server")
        } else {
            snackbarHostState.showSnackbar("Gagal refresh lisensi — server tidak merespon")
        }
    } catch (e: Exception) {
        // If refreshLicense throws, the session is left unchanged and the exception message is
        // shown instead.
        snackbarHostState.showSnackbar("Gagal refresh lisensi: ${e.message}")
    }
}
