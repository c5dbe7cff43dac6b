/*
 * Restores the remember-me state and saved credentials from the session into screen state, or
 * opens master login when no user id exists.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager

/** Set state ingat-saya dari data tersimpan; redirect ke LoginMaster jika session tidak ada. */
internal suspend fun restoreRememberedLogin(
    sessionManager: SessionManager,
    navigator: Navigator,
    activeUserId: MutableState<String?>,
    masterEmail: MutableState<String?>,
    rememberMe: MutableState<Boolean>,
    ingatSayaSaatDibuka: MutableState<Boolean>,
    username: MutableState<String>,
    password: MutableState<String>
) {
    // The id is read from the session only when not already set; if it is still null, the
    // remaining fields are left unchanged.
    if (activeUserId.value == null) {
        activeUserId.value = sessionManager.getUserId()
    }
    if (activeUserId.value == null) {
        navigator.push(LoginMasterScreen())
        return
    }

    masterEmail.value = sessionManager.muEmail
    rememberMe.value = sessionManager.isRememberMeUser()
    ingatSayaSaatDibuka.value = rememberMe.value
    // A missing saved value becomes an empty string.
    username.value = sessionManager.getRememberedUserName() ?: ""
    password.value = sessionManager.getRememberedPassword() ?: ""
}
