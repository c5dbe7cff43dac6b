/*
 * Shows the cashier sign-in form for a tenant and checks the chosen user against the local
 * database. When the screen enters composition, one coroutine runs three steps in order:
 * restoreRememberedLogin, then loadUserList, then autoLoginOnStart. All three share the remembered
 * state holders that the form fields read and write. The password field's Enter handler and the
 * Masuk button's LoginJob receive the same holders, so field edits, the processing flag and the
 * error text stay in step. contentDoLogin validates the input and the level's access rights, saves
 * the cashier session and replaces the navigation stack with MainScreen.
 */
package snr.keikopos.feature

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.text.font.FontWeight
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.launch
import snr.keikopos.LocalRepositorySwitcher
import snr.keikopos.LocalSessionManager
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomExposedDropdown
import snr.keikopos.global.CustomInput
import snr.keikopos.models.toEntity
import snr.keikopos.shared.repository.AksiLog
import snr.keikopos.shared.repository.RepositorySwitcher

/**
 * Login kasir di tenant yang sudah login master: pilih user dari DB lokal lalu masukkan password.
 * [uid] adalah akun master yang baru login (null bila dibuka dari sesi tersimpan).
 */
class LoginScreen(private val uid: String? = null) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val sessionManager = LocalSessionManager.current
        val repositorySwitcher = LocalRepositorySwitcher.current
        // This scope belongs to this composition, so a sign-in launched from the button is
        // cancelled if the screen leaves composition.
        val scope = rememberCoroutineScope()

        // Seeded from the constructor's uid only once, because remember has no key here; later
        // changes come only from the steps it is passed to.
        val activeUserId = remember { mutableStateOf(uid) }
        val masterEmail = remember { mutableStateOf<String?>(null) }
        val userList = remember { mutableStateOf<List<String>?>(null) }
        val username = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val rememberMe = remember { mutableStateOf(false) }
        // Handed only to restoreRememberedLogin and autoLoginOnStart; it is kept apart from
        // rememberMe, which follows the checkbox.
        val ingatSayaSaatDibuka = remember { mutableStateOf(false) }
        // Handed only to autoLoginOnStart.
        val sudahCobaOtomatis = remember { mutableStateOf(false) }
        // Null means no error; the text block below also hides blank strings.
        val errorMessage = remember { mutableStateOf<String?>(null) }
        // Drives the button's guard, its loading indicator and its enabled flag; contentDoLogin
        // resets it in a finally block.
        val isProcessing = remember { mutableStateOf(false) }
        val usernameFocus = remember { FocusRequester() }
        val passwordFocus = remember { FocusRequester() }

        // Keyed on Unit, so this runs once each time the screen enters composition, not on
        // recomposition; each step finishes before the next starts in the same coroutine.
        LaunchedEffect(Unit) {
            restoreRememberedLogin(sessionManager, navigator, activeUserId, masterEmail, rememberMe, ingatSayaSaatDibuka, username, password)
            loadUserList(repositorySwitcher, userList, errorMessage, username, password)
            autoLoginOnStart(
                repositorySwitcher, sessionManager, this@LoginScreen, navigator, usernameFocus, ingatSayaSaatDibuka,
                username, password, sudahCobaOtomatis, userList, isProcessing, errorMessage, rememberMe
            )
        }
        // Keyed on the list value, so the effect runs again whenever userList changes, for example
        // from null to the loaded names.
        LaunchedEffect(userList.value) { focusUsernameWhenListReady(usernameFocus, userList) }

        CommonGradientBackground(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            CommonSurfaceCard(
                modifier = Modifier.fillMaxWidth(if (CommonUiDimens.isWideScreen()) 0.3f else 1f).padding(CommonUiDimens.spacingMd)
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
                ) {
                    Text("Login Kasir", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                    // The master email line appears only once a non-null value has been written
                    // into masterEmail.
                    masterEmail.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
                    // While userList is still null the dropdown gets an empty option list; the
                    // field's preview key handler is given passwordFocus.
                    CustomExposedDropdown(
                        value = username.value,
                        onValueChange = { username.value = it },
                        placeholder = "User",
                        options = userList.value.orEmpty(),
                        focusRequester = usernameFocus,
                        modifier = Modifier.fillMaxWidth().onPreviewKeyEvent(EnterKeyFocusHandler(passwordFocus))
                    )
                    // The Enter handler receives the same state holders as the Masuk button.
                    CustomInput(
                        value = password.value,
                        onValueChange = { password.value = it },
                        label = "Password",
                        isPassword = true,
                        modifier = Modifier.fillMaxWidth().focusRequester(passwordFocus).onPreviewKeyEvent(
                            EnterKeyLoginHandler(
                                scope, isProcessing, repositorySwitcher, sessionManager, this@LoginScreen, navigator,
                                usernameFocus, password, errorMessage, username, rememberMe
                            )
                        )
                    )
                    // Clicking anywhere on the row toggles the flag; the checkbox sets it
                    // directly, so both paths write the same state.
                    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().clickable { rememberMe.value = !rememberMe.value }) {
                        Checkbox(checked = rememberMe.value, onCheckedChange = { rememberMe.value = it })
                        Text("Ingat Saya", style = MaterialTheme.typography.bodyMedium)
                    }
                    // An error message made only of spaces is treated the same as no error.
                    errorMessage.value?.takeIf { it.isNotBlank() }?.let {
                        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
                    }
                    // A click is ignored while isProcessing is true, so a second job is not
                    // launched during a running sign-in.
                    CustomButton(
                        text = "Masuk",
                        onClick = {
                            if (!isProcessing.value) scope.launch {
                                // A new LoginJob is built on every accepted click, and execute
                                // runs inside the launched coroutine.
                                LoginJob(
                                    repositorySwitcher, sessionManager, this@LoginScreen, navigator, usernameFocus,
                                    password, isProcessing, errorMessage, username, rememberMe
                                ).execute()
                            }
                        },
                        isLoading = isProcessing.value,
                        enabled = !isProcessing.value,
                        modifier = Modifier.fillMaxWidth()
                    )
                    // replaceAll clears the navigation stack, so Back cannot return to this
                    // cashier login afterwards.
                    TextButton(onClick = { navigator.replaceAll(LoginMasterScreen(false)) }) {
                        Text("Ganti Akun Master")
                    }
                }
            }
        }
    }
}

/**
 * Cocokkan user & password dengan DB lokal. Berhasil: sesi kasir dicatat (kredensial diingat bila
 * Ingat Saya aktif) lalu tumpukan diganti [MainScreen]. Gagal: pesan di [errorMessageState] dan
 * fokus kembali ke username.
 */
internal suspend fun contentDoLogin(
    repositorySwitcher: RepositorySwitcher,
    screen: LoginScreen,
    sessionManager: SessionManager,
    rememberMeState: MutableState<Boolean>,
    usernameState: MutableState<String>,
    passwordState: MutableState<String>,
    errorMessageState: MutableState<String?>,
    isProcessingState: MutableState<Boolean>,
    navigator: Navigator,
    usernameFocus: FocusRequester,
) {
    // Only the user name is trimmed; the password is compared exactly as typed.
    val nama = usernameState.value.trim()
    // This check returns before isProcessingState is set, so a missing field never touches the
    // processing flag.
    if (nama.isEmpty() || passwordState.value.isEmpty()) {
        errorMessageState.value = "User dan password wajib diisi."
        return
    }
    // Set only after the input passes validation; the finally block below clears it on every path
    // out of the try, including early returns and exceptions.
    isProcessingState.value = true
    try {
        // Names match case-insensitively, so typing "admin" finds "Admin". If several active users
        // match, the first one in the returned order is used.
        val user = repositorySwitcher.getLocalUserRepository().getActiveUsers()
            .firstOrNull { it.userName.equals(nama, ignoreCase = true) }
        // An unknown name and a wrong password give the same message.
        if (user == null || user.password != passwordState.value) {
            errorMessageState.value = "User atau password salah."
            // Only a credential failure clears the password and moves focus back to the user
            // field.
            passwordState.value = ""
            usernameFocus.requestFocus()
            return
        }
        // A user with no level is looked up as an empty level string; without a matching
        // access-rights row, sign-in stops here.
        if (DatabaseHelper.database.hakAksesDao().getByLevel(user.level.orEmpty()) == null) {
            errorMessageState.value = "Level '${user.level.orEmpty()}' belum punya hak akses."
            // Unlike a credential failure, this path keeps the typed password and does not move
            // focus.
            return
        }
        // Receives the plain password and the checkbox value; the session is saved before local
        // data is refreshed and before the action is logged.
        sessionManager.simpanLoginKasir(user.toEntity(), passwordState.value, rememberMeState.value)
        sessionManager.refreshLocalData()
        AksiLog.catat("login_kasir", "Users", user.id)
        errorMessageState.value = null
        // Any earlier error is cleared, then the whole stack is replaced, so Back cannot lead to
        // this login screen.
        navigator.replaceAll(MainScreen())
    } finally {
        // Runs even after replaceAll or an exception, so the button never stays stuck in its
        // loading state.
        isProcessingState.value = false
    }
}
