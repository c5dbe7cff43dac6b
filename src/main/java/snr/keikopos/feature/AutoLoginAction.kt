/*
 * Fills the login form from the saved master credentials and, when both the screen and the
 * session's remember-me flag allow it, runs the full login through performLoginAndReport under a
 * 120-second limit. If that limit runs out, it clears the spinner, the sync text and the initial
 * loader itself and shows the timeout message built by pesanAutoLoginLewatBatas.
 */
package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withTimeoutOrNull
import snr.keikopos.data.SessionManager
import snr.keikopos.shared.repository.RemoteAuthRepository

suspend fun autoLoginAction(
    sessionManager: SessionManager,
    screen: LoginMasterScreen,
    email: MutableState<String>,
    password: MutableState<String>,
    authRepository: RemoteAuthRepository,
    klienLanMurni: Boolean,
    scope: CoroutineScope,
    navigator: Navigator,
    errorMessage: MutableState<String?>,
    isProcessing: MutableState<Boolean>,
    rememberMe: MutableState<Boolean>,
    showMasaAktifHabis: MutableState<Boolean>,
    showInitialLoading: MutableState<Boolean>,
    syncMessage: MutableState<String?>,
    masterSiap: MutableState<Boolean>,
    dibatalkanOlehOperator: MutableState<Boolean>,
    tungguDetik: MutableState<Int>,
) {
    val savedEmail    = sessionManager.muEmail
    val savedPassword = sessionManager.muPassword
    // Missing or blank saved credentials end the attempt early, and the initial loader is switched
    // off so the login form is shown instead.
    if (savedEmail.isNullOrBlank() || savedPassword.isNullOrBlank()) {
        showInitialLoading.value = false; return
    }
    // The form is filled before the auto-login check, so the saved email and password still appear
    // when auto-login is off.
    email.value    = savedEmail
    password.value = savedPassword
    val autoLogin = screen.autoLogin && sessionManager.isRememberMeMaster()
    if (!autoLogin) { showInitialLoading.value = false; return }
    // Batas waktu keseluruhan prosedur login (120 detik) — agar jalur ini tak bisa membiarkan
    // operator menunggu selamanya.
    val selesaiTepatWaktu = withTimeoutOrNull(120_000L) {
        performLoginAndReport(
            savedEmail, savedPassword, authRepository, sessionManager, klienLanMurni,
            scope, navigator, screen, errorMessage, isProcessing, rememberMe,
            showMasaAktifHabis, showInitialLoading, syncMessage, masterSiap,
            dibatalkanOlehOperator, tungguDetik,
        )
    }
    // performLoginAndReport returns true whenever it completes, so null here can only come from
    // the timeout. After a normal finish, the states are left as performLogin set them.
    if (selesaiTepatWaktu == null) {
        // Melewati batas waktu dan kini sudah dibatalkan oleh [withTimeoutOrNull] — fungsi
        // induk tak akan bisa membersihkan spinner-nya lagi; jalur ini yang melakukannya.
        println("[LoginMaster] auto-login melewati batas waktu 120 detik — form login dibuka")
        isProcessing.value = false
        syncMessage.value = null
        showInitialLoading.value = false
        // The 120 passed here is in seconds and matches the 120_000 ms limit above.
        errorMessage.value = pesanAutoLoginLewatBatas(120)
    }
}
