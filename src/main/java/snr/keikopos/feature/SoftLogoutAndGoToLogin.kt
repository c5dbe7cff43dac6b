/*
 * Soft-logs out the session first, then pushes the master login screen, created with false, onto
 * the current stack.
 */
package snr.keikopos.feature

import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager

/** Soft logout lalu kembali ke LoginMasterScreen. */
internal suspend fun softLogoutAndGoToLogin(
    sessionManager: SessionManager,
    navigator: Navigator
) {
    sessionManager.softLogout()
    navigator.push(LoginMasterScreen(false))
}
