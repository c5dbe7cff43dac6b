/*
 * Bundles the same login states and collaborators that EnterKeyLoginHandler takes, so a caller can
 * run contentDoLogin with a single execute() call. Launching the coroutine is left to the caller,
 * and so are the Enter-key and processing checks.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import cafe.adriel.voyager.navigator.Navigator

import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.RepositorySwitcher

internal class LoginJob(
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
    private val screen: LoginScreen,
    private val navigator: Navigator,
    private val usernameFocus: FocusRequester,
    private val passwordState: MutableState<String>,
    private val isProcessingState: MutableState<Boolean>,
    private val errorMessageState: MutableState<String?>,
    private val usernameState: MutableState<String>,
    private val rememberMeState: MutableState<Boolean>,
) {
    /**
     * Suspends the caller's coroutine until contentDoLogin returns. It does not read
     * isProcessingState first, so callers must do that check themselves if they need it.
     */
    suspend fun execute() {
        contentDoLogin(
            repositorySwitcher = repositorySwitcher,
            screen = screen,
            sessionManager = sessionManager,
            rememberMeState = rememberMeState,
            usernameState = usernameState,
            passwordState = passwordState,
            errorMessageState = errorMessageState,
            isProcessingState = isProcessingState,
            navigator = navigator,
            usernameFocus = usernameFocus,
        )
    }
}
