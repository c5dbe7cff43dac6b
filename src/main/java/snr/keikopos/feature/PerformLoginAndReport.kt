/*
 * Wraps the companion performLogin of LoginMasterScreen so it returns a value, and passes the
 * saved email and password as its last two arguments.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope
import snr.keikopos.data.SessionManager
import snr.keikopos.feature.LoginMasterScreen.Companion.performLogin
import snr.keikopos.shared.repository.RemoteAuthRepository

suspend fun performLoginAndReport(
    savedEmail: String,
    savedPassword: String,
    authRepository: RemoteAuthRepository,
    sessionManager: SessionManager,
    klienLanMurni: Boolean,
    scope: CoroutineScope,
    navigator: Navigator,
    screen: LoginMasterScreen,
    errorMessage: MutableState<String?>,
    isProcessing: MutableState<Boolean>,
    rememberMe: MutableState<Boolean>,
    showMasaAktifHabis: MutableState<Boolean>,
    showInitialLoading: MutableState<Boolean>,
    syncMessage: MutableState<String?>,
    masterSiap: MutableState<Boolean>,
    dibatalkanOlehOperator: MutableState<Boolean>,
    tungguDetik: MutableState<Int>,
): Boolean {
    // If performLogin throws, the exception propagates and no result is returned.
    performLogin(
        authRepository, sessionManager, klienLanMurni,
        scope, navigator, screen,
        errorMessage, isProcessing, rememberMe, showMasaAktifHabis,
        showInitialLoading, syncMessage, masterSiap, dibatalkanOlehOperator, tungguDetik,
        savedEmail, savedPassword,
    )
    // This fixed true lets withTimeoutOrNull in autoLoginAction tell a completed login apart from
    // a timeout, which yields null.
    return true
}
