/*
 * Runs one automatic login when the screen opens: if bolehOtomatisIngatSaya accepts the
 * remember-me value captured at opening, the restored credentials and the already-tried flag, and
 * the user list has entries, it marks the attempt and passes all login state to contentDoLogin.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.RepositorySwitcher

/** Auto-login sekali saat layar dibuka bila kredensial ingat-saya tersedia. */
internal suspend fun autoLoginOnStart(
    repositorySwitcher: RepositorySwitcher,
    sessionManager: SessionManager,
    screen: LoginScreen,
    navigator: Navigator,
    usernameFocus: FocusRequester,
    ingatSayaSaatDibuka: MutableState<Boolean>,
    username: MutableState<String>,
    password: MutableState<String>,
    sudahCobaOtomatis: MutableState<Boolean>,
    userList: MutableState<List<String>?>,
    isProcessing: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
    rememberMe: MutableState<Boolean>
) {
    if (bolehOtomatisIngatSaya(
            rememberMe = ingatSayaSaatDibuka.value,
            username = username.value,
            password = password.value,
            sudahCobaOtomatis = sudahCobaOtomatis.value
        )
    ) {
        // A null list means loading is not finished, and an empty one means no users or a failed
        // load; either way the flag stays unset, so a later call can still try.
        if (userList.value?.isNotEmpty() == true) {
            // Set before the login so any later call passes true to the check, even if this login
            // fails or is cancelled.
            sudahCobaOtomatis.value = true
            contentDoLogin(
                repositorySwitcher = repositorySwitcher,
                sessionManager = sessionManager,
                screen = screen,
                navigator = navigator,
                usernameFocus = usernameFocus,
                passwordState = password,
                isProcessingState = isProcessing,
                errorMessageState = errorMessage,
                usernameState = username,
                rememberMeState = rememberMe
            )
        }
    }
}
