/*
 * Checks the stored license expiry and, when it has passed, sends the user back to master login.
 */
package snr.keikopos.feature

import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.security.LicenseExpiryGate

/** Cek masa berlaku lisensi; jika kedaluwarsa balik ke login. */
internal suspend fun checkLicenseExpiry(
    sessionManager: SessionManager,
    navigator: Navigator
) {
    val masaLicense = LicenseExpiryGate.periksa(sessionManager.muExpired)
    if (masaLicense.kedaluwarsa) {
        // replaceAll clears the back stack, so Back cannot return to the expired session.
        navigator.replaceAll(LoginMasterScreen())
    }
}
