/*
 * Starts a login when Enter or numpad Enter is pressed down and isProcessingState is false. The
 * handler holds the login screen's shared states and collaborators and hands all of them to
 * contentDoLogin inside a coroutine launched on the given scope. This lets the synchronous key
 * callback return at once instead of suspending.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

import cafe.adriel.voyager.navigator.Navigator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.RepositorySwitcher

internal class EnterKeyLoginHandler(
    private val scope: CoroutineScope,
    private val isProcessingState: MutableState<Boolean>,
    private val repositorySwitcher: RepositorySwitcher,
    private val sessionManager: SessionManager,
    private val screen: LoginScreen,
    private val navigator: Navigator,
    private val usernameFocus: FocusRequester,
    private val passwordState: MutableState<String>,
    private val errorMessageState: MutableState<String?>,
    private val usernameState: MutableState<String>,
    private val rememberMeState: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // If isProcessingState is already true, the event returns false, so it is not consumed and
        // flows on to other key handlers.
        return if (event.type == KeyEventType.KeyDown &&
            (event.key == Key.Enter || event.key == Key.NumPadEnter) &&
            !isProcessingState.value
        ) {
            // launch returns immediately, and contentDoLogin is not awaited here, so its outcome
            // never affects this handler's return value.
            scope.launch {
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
            // Reports the key as handled as soon as the coroutine is launched, before the login
            // finishes.
            true
        } else {
            false
        }
    }
}
