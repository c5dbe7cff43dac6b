/*
 * Runs the master-account login screen: a form card for credentials and, while automatic login or
 * the first sync is running, a progress card in its place. Content creates every MutableState
 * holder once and passes the same objects to contentBody, the two cards and the companion
 * performLogin, so a write anywhere redraws the screen. Pressing Masuk or Enter launches
 * performLogin. It verifies the account online, fills the session, opens the tenant database,
 * checks license expiry and the signed token, seeds accounts, syncs and then pushes LoginScreen;
 * if any exception escapes, it tries the last stored login offline. Three top-level helpers apply
 * the expiry gate, drop sync messages once the operator cancels, and build and install the
 * repository switcher.
 */
package snr.keikopos.feature

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.Navigator
import cafe.adriel.voyager.navigator.currentOrThrow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.FallbackManager
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.DbSeeder
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.seeder.CoASeeder
import snr.keikopos.db.seeder.ConnectedAccountSeeder
import snr.keikopos.feature.registrasi.RegisterWizardScreen
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CommonSurfaceCard
import snr.keikopos.global.CommonUiDimens
import snr.keikopos.global.CustomButton
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.CustomInput
import snr.keikopos.global.CustomOutlinedButton
import snr.keikopos.global.DialogType
import snr.keikopos.global.KeikoLogo
import snr.keikopos.models.HakAksesModel
import snr.keikopos.security.LicenseExpiryGate
import snr.keikopos.security.isSignedLicenseTokenValid
import snr.keikopos.services.AutoSalinDb
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.BaseUrl
import snr.keikopos.services.ServerManager
import snr.keikopos.shared.repository.AksiLog
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.RemoteAuthRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.SyncProgress

/**
 * autoLogin is one of the conditions for the initial loading card, and pesanAwal becomes the first
 * value of errorMessage, so a caller's message shows on the first frame.
 */
class LoginMasterScreen(val autoLogin: Boolean = true, private val pesanAwal: String? = null) : Screen {

    /**
     * Every instance returns this same constant key, so the key never tells two instances of the
     * screen apart.
     */
    override val key: String = "LoginMasterScreen"

    @Composable
    override fun Content() {
        // currentOrThrow fails immediately if the screen is composed outside a Voyager Navigator.
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val sessionManager = SessionManager.instance
        // Wrapped in remember so the HTTP-backed repository is built once for this composition,
        // not on every recomposition.
        val authRepository = remember { RemoteAuthRepository(RepositoryHelper.defaultHttpClient, BaseUrl.ROOT_URL) }
        
        val email = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        // Starts from the stored remember-me preference; performLogin writes the ticked value back
        // to the session after a successful login.
        val rememberMe = remember { mutableStateOf(sessionManager.isRememberMeMaster()) }
        val errorMessage = remember { mutableStateOf<String?>(pesanAwal) }
        val isProcessing = remember { mutableStateOf(false) }
        
        // Hitung mundur tungguDetik tiap detik
        val tungguDetik = remember { mutableStateOf(0) }
        // The effect is keyed on the countdown value itself, so each decrement restarts it for one
        // more second; starting at 3 it shows 3, 2, 1, 0 over about three seconds and stops once
        // the value reaches 0.
        LaunchedEffect(tungguDetik.value) {
            if (tungguDetik.value > 0) {
                kotlinx.coroutines.delay(1000L)
                tungguDetik.value--
            }
        }

        // Tampilkan loading screen jika autoLogin aktif
        val showInitialLoading = remember { 
            // The loading card starts visible only when autoLogin is set, remember-me is stored
            // and both the stored email and password are non-blank; if any is missing, the form
            // appears directly.
            mutableStateOf(autoLogin && sessionManager.isRememberMeMaster() && !sessionManager.muEmail.isNullOrBlank() && !sessionManager.muPassword.isNullOrBlank()) 
        }

        val syncMessage = remember { mutableStateOf<String?>(null) }
        val dibatalkanOlehOperator = remember { mutableStateOf(false) }
        val masterSiap = remember { mutableStateOf(false) }
        // Klien LAN murni: mode LOCAL_LAN dan IP server bukan alamat mesin ini sendiri
        val klienLanMurni = sessionManager.operationMode == "LOCAL_LAN" && !ServerManager.apakahAlamatMesinSendiri(sessionManager.localServerIp)

        val showMasaAktifHabis = remember { mutableStateOf(false) }
        val licenseCekBerjalan = remember { mutableStateOf(false) }
        // Keyed on Unit, so this runs once each time the screen enters composition; it receives
        // the same state holders the cards use, so its writes drive the UI.
        LaunchedEffect(Unit) {
            autoLoginAction(
                sessionManager, this@LoginMasterScreen, email, password, authRepository, klienLanMurni,
                scope, navigator, errorMessage, isProcessing, rememberMe, showMasaAktifHabis,
                showInitialLoading, syncMessage, masterSiap, dibatalkanOlehOperator, tungguDetik,
            )
        }

        // Cek ulang masa aktif langganan tiap 1 menit selama halaman login tampil
        LaunchedEffect(sessionManager.muExpired) {
            // The loop only ends when the effect is cancelled, either when the screen leaves
            // composition or when muExpired changes and the effect restarts; every 60 s an expired
            // subscription hides the loading card and raises the dialog.
            while (true) {
                kotlinx.coroutines.delay(60_000L)
                if (sessionManager.isSubscriptionExpired()) {
                    showInitialLoading.value = false
                    showMasaAktifHabis.value = true
                }
            }
        }

        // Drawn in addition to the body below, so the dialog sits over whichever card is showing.
        if (showMasaAktifHabis.value) {
            // Remembered with sessionManager and scope as keys so the callback keeps one identity
            // across recompositions; the captured state holders are the remembered ones and never
            // change.
            val onConfirm = remember(sessionManager, scope) { { -> onMasaAktifHabisConfirm(sessionManager, scope, licenseCekBerjalan, showMasaAktifHabis, errorMessage) } }
            CustomDialog(
                title = "⚠️ Masa Aktif Habis",
                onConfirm = onConfirm,
                confirmText = "OK",
                buttonCount = 1,
                type = DialogType.CRITICAL
            ) {
                Text("Masa aktif langganan sudah habis.")
            }
        }

        // The whole screen sits on the shared gradient background, centred, with contentBody
        // choosing the card.
        CommonGradientBackground(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            contentBody(showInitialLoading, syncMessage, klienLanMurni, scope, navigator, dibatalkanOlehOperator, isProcessing, errorMessage, masterSiap, sessionManager, authRepository, email, password, rememberMe, tungguDetik, showMasaAktifHabis)
        }
    }

    /**
     * Picks the progress card or the login form from the current loading flag and sync message;
     * both branches read the same state holders.
     */
    @Composable
    private fun contentBody(
        showInitialLoading: MutableState<Boolean>,
        syncMessage: MutableState<String?>,
        klienLanMurni: Boolean,
        scope: CoroutineScope,
        navigator: Navigator,
        dibatalkanOlehOperator: MutableState<Boolean>,
        isProcessing: MutableState<Boolean>,
        errorMessage: MutableState<String?>,
        masterSiap: MutableState<Boolean>,
        sessionManager: SessionManager,
        authRepository: RemoteAuthRepository,
        email: MutableState<String>,
        password: MutableState<String>,
        rememberMe: MutableState<Boolean>,
        tungguDetik: MutableState<Int>,
        showMasaAktifHabis: MutableState<Boolean>
    ) {
        // The overlay reason comes from the loading flag and the current sync message; any value
        // other than TIDAK_ADA shows the progress card in place of the form.
        val alasanLoading = alasanOverlay(
            tampilLoading = showInitialLoading.value,
            pesanSinkronisasi = syncMessage.value
        )
        if (alasanLoading != AlasanOverlay.TIDAK_ADA) {
            // This holder and the two collectors below live only while the overlay branch is
            // composed; when the form returns they are discarded and the collection stops.
            val currentProgress = remember { mutableStateOf(SyncProgress()) }
            LaunchedEffect(Unit) {
                // Mirrors every progress emission into Compose state so the bar redraws as the
                // sync advances.
                BackgroundSyncManager.syncProgress.collect { p -> currentProgress.value = p }
            }
            val statusSalin = remember { mutableStateOf<String?>(null) }
            LaunchedEffect(Unit) {
                // Only the message text of the copy status is kept; a null status clears the line.
                AutoSalinDb.status.collect { s -> statusSalin.value = s?.pesan }
            }
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                // The progress card is centred and limited to 360 dp wide.
                CommonSurfaceCard(
                    modifier = Modifier.widthIn(max = 360.dp),
                    content = {
                        contentLoadingCard(
                            alasan = alasanLoading,
                            klienLanMurni = klienLanMurni,
                            scope = scope,
                            navigator = navigator,
                            statusSalinan = statusSalin,
                            currentProgress = currentProgress,
                            syncMessage = syncMessage,
                            dibatalkanOlehOperator = dibatalkanOlehOperator,
                            showInitialLoading = showInitialLoading,
                            isProcessing = isProcessing,
                            errorMessage = errorMessage,
                            masterSiap = masterSiap
                        )
                    }
                )
            }
        } else {
            // --- KARTU LOGIN UTAMA ---
            val cardModifier = Modifier
                .fillMaxWidth(if (CommonUiDimens.isWideScreen()) 0.3f else 1f)
                .padding(16.dp)

            // On wide screens the form card takes 30% of the width, otherwise the full width, with
            // 16 dp padding in both cases.
            CommonSurfaceCard(
                modifier = cardModifier,
                content = {
                    contentFormCard(
                        navigator = navigator,
                        scope = scope,
                        sessionManager = sessionManager,
                        authRepository = authRepository,
                        klienLanMurni = klienLanMurni,
                        email = email,
                        password = password,
                        rememberMe = rememberMe,
                        errorMessage = errorMessage,
                        tungguDetik = tungguDetik,
                        isProcessing = isProcessing,
                        showMasaAktifHabis = showMasaAktifHabis,
                        showInitialLoading = showInitialLoading,
                        syncMessage = syncMessage,
                        masterSiap = masterSiap,
                        dibatalkanOlehOperator = dibatalkanOlehOperator
                    )
                }
            )
        }
    }

    /** Ulang cek lisensi ke server; dialog ditutup bila masa aktif ternyata sudah diperpanjang. */
    private fun onMasaAktifHabisConfirm(
        sessionManager: SessionManager,
        scope: CoroutineScope,
        licenseCekBerjalan: MutableState<Boolean>,
        showMasaAktifHabis: MutableState<Boolean>,
        errorMessage: MutableState<String?>,
    ) {
        // The guard stops repeated taps on OK from starting overlapping license checks.
        if (licenseCekBerjalan.value) return
        val email = sessionManager.muEmail
        // Without a stored email no check can run, so the dialog is simply closed.
        if (email.isNullOrBlank()) {
            showMasaAktifHabis.value = false
            return
        }
        // Set before launching, so a second tap in the same frame already returns at the guard
        // above.
        licenseCekBerjalan.value = true
        scope.launch {
            licenseCheckAction(email, sessionManager, errorMessage, licenseCekBerjalan)
            // After the check, dialog visibility follows the session's expiry state: still expired
            // keeps it open, renewed closes it.
            showMasaAktifHabis.value = sessionManager.isSubscriptionExpired()
        }
    }

    /** Kartu proses login/sinkronisasi: judul alasan, progres, pesan, dan tombol batal. */
    @Composable
    private fun contentLoadingCard(
        alasan: AlasanOverlay,
        klienLanMurni: Boolean,
        scope: CoroutineScope,
        navigator: Navigator,
        statusSalinan: MutableState<String?>,
        currentProgress: MutableState<SyncProgress>,
        syncMessage: MutableState<String?>,
        dibatalkanOlehOperator: MutableState<Boolean>,
        showInitialLoading: MutableState<Boolean>,
        isProcessing: MutableState<Boolean>,
        errorMessage: MutableState<String?>,
        masterSiap: MutableState<Boolean>,
    ) {
        // Builds the progress card from the overlay reason, the sync progress flow, the copy
        // status and the sync message.
        Column(
            modifier = Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            Text(alasan.judul, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            val progres = currentProgress.value
            // A determinate bar is used only when a total is known, otherwise a spinner; with 3 of
            // 12 done the bar reads 0.25, and coerceIn caps it at 1 if the completed count ever
            // exceeds the total.
            if (progres.totalCount > 0) {
                LinearProgressIndicator(
                    progress = { (progres.completedCount.toFloat() / progres.totalCount).coerceIn(0f, 1f) },
                    modifier = Modifier.fillMaxWidth()
                )
                Text("${progres.currentEntity} — ${progres.completedCount}/${progres.totalCount}", style = MaterialTheme.typography.bodySmall)
            } else {
                CircularProgressIndicator()
            }
            // Null or blank sync messages produce no text line.
            syncMessage.value?.takeIf { it.isNotBlank() }?.let { Text(it, style = MaterialTheme.typography.bodyMedium) }
            statusSalinan.value?.let { Text(it, style = MaterialTheme.typography.bodySmall) }
            // Shown only for a LAN client whose server IP is not this machine's own address.
            if (klienLanMurni) {
                Text("Klien LAN: data diambil dari server lokal.", style = MaterialTheme.typography.bodySmall)
            }
            // Batal sets the cancel flag before anything else, so later tulisPesanSinkronisasi
            // calls with text are ignored; it then takes loading, message and processing values
            // from batalAutoLogin.
            CustomOutlinedButton(
                text = "Batal",
                onClick = {
                    dibatalkanOlehOperator.value = true
                    val batal = batalAutoLogin()
                    showInitialLoading.value = batal.tampilLoading
                    syncMessage.value = batal.pesanSinkronisasi
                    isProcessing.value = batal.sedangProses
                }
            )
        }
    }

    /** Kartu form login master: email, password, Ingat Saya, tombol masuk dan pengaturan koneksi. */
    @Composable
    private fun contentFormCard(
        navigator: Navigator,
        scope: CoroutineScope,
        sessionManager: SessionManager,
        authRepository: RemoteAuthRepository,
        klienLanMurni: Boolean,
        email: MutableState<String>,
        password: MutableState<String>,
        rememberMe: MutableState<Boolean>,
        errorMessage: MutableState<String?>,
        tungguDetik: MutableState<Int>,
        isProcessing: MutableState<Boolean>,
        showMasaAktifHabis: MutableState<Boolean>,
        showInitialLoading: MutableState<Boolean>,
        syncMessage: MutableState<String?>,
        masterSiap: MutableState<Boolean>,
        dibatalkanOlehOperator: MutableState<Boolean>,
    ) {
        // Local to the form card, so the connection sheet is closed again whenever the card is
        // recomposed from scratch.
        var showPengaturanKoneksi by remember { mutableStateOf(false) }
        // Shared by the button and the Enter key; its guard repeats the button's enabled rule, so
        // Enter cannot start a login while one is running or the countdown is above zero. The
        // email is trimmed and the password passed unchanged.
        val masuk: () -> Unit = {
            if (!isProcessing.value && tungguDetik.value <= 0) {
                // Launched in the screen's remembered scope rather than the card's, so the login
                // keeps running when the form is replaced by the progress card.
                scope.launch {
                    performLogin(
                        authRepository, sessionManager, klienLanMurni, scope, navigator, this@LoginMasterScreen,
                        errorMessage, isProcessing, rememberMe, showMasaAktifHabis, showInitialLoading,
                        syncMessage, masterSiap, dibatalkanOlehOperator, tungguDetik,
                        email.value.trim(), password.value,
                    )
                }
            }
        }
        Column(
            modifier = Modifier.fillMaxWidth().padding(CommonUiDimens.spacingMd),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(CommonUiDimens.spacingSm)
        ) {
            KeikoLogo()
            Text("Login Master", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            CustomInput(
                value = email.value,
                onValueChange = { email.value = it },
                label = "Email",
                modifier = Modifier.fillMaxWidth()
            )
            CustomInput(
                value = password.value,
                onValueChange = { password.value = it },
                label = "Password",
                isPassword = true,
                modifier = Modifier.fillMaxWidth().onPreviewKeyEvent { e ->
                    if (e.type == KeyEventType.KeyDown && (e.key == Key.Enter || e.key == Key.NumPadEnter)) {
                        // Only KeyDown of Enter or NumPadEnter triggers login; returning true
                        // consumes the event, and every other key returns false and reaches the
                        // field normally.
                        masuk(); true
                    } else false
                }
            )
            // The whole row toggles remember-me, not just the checkbox.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth().clickable { rememberMe.value = !rememberMe.value }) {
                Checkbox(checked = rememberMe.value, onCheckedChange = { rememberMe.value = it })
                Text("Ingat Saya", style = MaterialTheme.typography.bodyMedium)
            }
            errorMessage.value?.takeIf { it.isNotBlank() }?.let {
                Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
            // While the countdown runs the label shows the seconds left, for example "Tunggu 5
            // detik", and the button stays disabled until it reaches 0.
            CustomButton(
                text = if (tungguDetik.value > 0) "Tunggu ${tungguDetik.value} detik" else "Masuk",
                onClick = masuk,
                isLoading = isProcessing.value,
                enabled = !isProcessing.value && tungguDetik.value <= 0,
                modifier = Modifier.fillMaxWidth()
            )
            FlowRow(horizontalArrangement = Arrangement.Center, modifier = Modifier.fillMaxWidth()) {
                // Register and reset-password screens are pushed on top of this one, so going back
                // returns to this form.
                TextButton(onClick = { navigator.push(RegisterWizardScreen()) }) { Text("Daftar Akun") }
                TextButton(onClick = { navigator.push(ResetPasswordScreen()) }) { Text("Lupa Password") }
                TextButton(onClick = { showPengaturanKoneksi = true }) { Text("Pengaturan Koneksi") }
            }
        }
        if (showPengaturanKoneksi) {
            // Dismissing the sheet only resets the local flag that shows it.
            PengaturanKoneksiSheet(sessionManager = sessionManager, onDismiss = { showPengaturanKoneksi = false })
        }
    }

    /**
     * performLogin is internal and static so the form's button and the automatic login can run the
     * same routine against the same state holders.
     */
    companion object {
        // Login master: verifies the account with the server, prepares the tenant's local data and
        // runs the initial sync. When the server cannot be reached, the last stored login is used.
        internal suspend fun performLogin(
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
            targetEmail: String,
            targetPassword: String
        ) {
            // Blank input stops here before any network call; the password is not trimmed, so a
            // password made only of spaces counts as blank.
            if (targetEmail.isBlank() || targetPassword.isBlank()) {
                errorMessage.value = "Masukkan Email dan Password"
                return
            }

            // From here on the finally block resets isProcessing on every exit, including the
            // early returns.
            isProcessing.value = true
            errorMessage.value = null

            try {
                // 1. Verifikasi via authRepository backend
                val loginRes = authRepository.loginMaster(targetEmail, targetPassword)
                // A response with success but no user is treated as a failed login.
                val resMu = loginRes.user

                if (loginRes.success && resMu != null) {
                    val uidFinal = resMu.uid.trim()
                    
                    // Simpan Email Tenant dan kredensial fallback lokal
                    AppSettingService.tenantPaksa = targetEmail
                    // The password is kept only when remember-me is ticked; otherwise it is set to
                    // null, so the auto-login conditions checked at screen start fail on the next
                    // visit.
                    sessionManager.rememberMeMaster = rememberMe.value
                    sessionManager.muEmail = targetEmail
                    sessionManager.muPassword = if (rememberMe.value) targetPassword else null
                    
                    // Data Sesi & Lisensi
                    sessionManager.id = uidFinal
                    sessionManager.muType = resMu.type?.trim()
                    sessionManager.muNama = resMu.nama?.trim()
                    sessionManager.muExpired = resMu.expired?.trim()
                    sessionManager.muRegistered = resMu.registered?.trim()
                    
                    // Tokens are written only when the response carries them; a missing token
                    // leaves the previous session value in place.
                    loginRes.token?.let { sessionManager.keikoToken = it }
                    loginRes.user?.licenseToken?.let { token ->
                        sessionManager.jwtToken = token
                    }

                    // Cache kredensial login master untuk dipakai mode offline berikutnya.
                    FallbackManager.saveFallback(targetEmail, targetPassword, loginRes, sessionManager.operationMode)
                    // The tenant database is opened for the typed email while tenantPaksa is set;
                    // tenantPaksa is cleared right after, and the finally block clears it again on
                    // every path.
                    DatabaseHelper.openFor(targetEmail)
                    AppSettingService.tenantPaksa = null

                    // Daftarkan tenant & mulai sync latar
                    AppSettingService().tambahTenantDikenal(targetEmail)
                    // Installs a switcher for the current session before the background sync
                    // starts; it is built again further down after the session data has been
                    // replaced.
                    siapkanSwitcherSesi(sessionManager)
                    BackgroundSyncManager.start()
                    AksiLog.catat(
                        "login_master",
                        "UsersMaster", targetEmail,
                        detail = "mode=${sessionManager.operationMode}"
                    )

                    // When expired, the gate has already raised the dialog and hidden the loading
                    // card; the login stops without navigating, though the session and database
                    // set up above remain in place.
                    if (terapkanMasaAktif(sessionManager, showMasaAktifHabis, showInitialLoading)) {
                        errorMessage.value = null
                        isProcessing.value = false
                        showInitialLoading.value = false
                        syncMessage.value = null
                        return
                    }

                    // The license token must exist and be valid for this email; otherwise the
                    // login stops with a message and no navigation.
                    val signedLicenseToken = sessionManager.jwtToken
                        ?.takeIf { isSignedLicenseTokenValid(it, targetEmail) }
                    if (signedLicenseToken == null) {
                        errorMessage.value = "Lisensi lokal belum valid. Hubungi admin / sync license."
                        showInitialLoading.value = false
                        isProcessing.value = false
                        return
                    }

                    sessionManager.jwtToken = signedLicenseToken
                    // masterSiap is set only after both the expiry check and the token check have
                    // passed.
                    masterSiap.value = true
                    val usersSrv = loginRes.users
                    val perusahaanSrv = loginRes.perusahaan
                    // An empty access list from the server becomes a single Admin role whose id is
                    // the uid plus "Admin" and whose keys are all keys as JSON; for uid "u1" the
                    // id is "u1Admin".
                    val hakAksesSrv = loginRes.hakAkses.ifEmpty {
                        listOf(
                            HakAksesModel(
                                "${uidFinal}Admin",
                                "Admin",
                                Json.encodeToString(HakAksesKeys.allKeys)
                            )
                        )
                    }
                    
                    // PENGAMAN: Jika users meta kosong, jalankan seeding darurat lokal
                    if (usersSrv.isEmpty()) {
                        // With no users from the server, a new tenant is seeded locally and
                        // session data refreshed; the routine returns without navigating, and the
                        // notice text stays in errorMessage.
                        val switcher = RepositoryHelper.switcher
                        errorMessage.value = "Data Local User tidak ditemukan. Membuat data ..."
                        DbSeeder.seedNewTenant(DatabaseHelper.database, switcher)
                        sessionManager.refreshLocalData()
                        showInitialLoading.value = false
                        return
                    }

                    // Seeding akun (CoA & akun terhubung)
                    val tipeUsahaAwal = perusahaanSrv.firstOrNull()?.tipeUsaha
                    val db = DatabaseHelper.database
                    // The account chart is seeded with the first company's business type, or null
                    // when the server sent no company.
                    CoASeeder.seed(db, tipeUsahaAwal)
                    ConnectedAccountSeeder.seed(db)

                    // Simpan data server ke session.
                    sessionManager.replaceUsers(usersSrv)
                    // Users, companies and access rights in the session are replaced as a whole
                    // with the server lists.
                    sessionManager.replacePerusahaan(perusahaanSrv)
                    sessionManager.replaceHakAkses(hakAksesSrv)

                    // Any exception from the copy step is caught and logged, and login carries on
                    // with the local data.
                    try {
                        if (klienLanMurni) {
                            // Klien LAN murni tidak menyalin DB utuh dari server pusat.
                            println("[LoginMaster] klien LAN — salin DB utuh dilewati; data awal diambil loop latar sesudah login")
                        } else {
                            tulisPesanSinkronisasi(dibatalkanOlehOperator, syncMessage, "Memeriksa data lokal di server...")
                            // The result is nullable and only a successful copy is logged.
                            val hasilSalinDb = AutoSalinDb.salinJikaLokalKosong(
                                targetEmail,
                                BaseUrl.BASE_URL
                            )
                            if (hasilSalinDb?.sukses == true) {
                                println("[LoginMaster] DB diambil utuh dari server: ${hasilSalinDb.pesan}")
                            }
                        }
                    } catch (exSalinDb: Exception) {
                        println("[LoginMaster] salin DB otomatis dilewati: ${exSalinDb.message}")
                    }
                    // Clears the copy message; null always passes the cancel guard in
                    // tulisPesanSinkronisasi.
                    tulisPesanSinkronisasi(dibatalkanOlehOperator, syncMessage, null)

                    // Built again so the repositories used for the delta downloads see the session
                    // data replaced above.
                    val switcher = siapkanSwitcherSesi(sessionManager)
                    // STAND_ALONE skips both downloads, and each download has its own try, so a
                    // failed user download still lets the access-rights download run.
                    if (sessionManager.operationMode != "STAND_ALONE") {
                        try {
                            tulisPesanSinkronisasi(dibatalkanOlehOperator, syncMessage, "Mendownload data user...")
                            switcher.userRepository.downloadDelta()
                        } catch (e: Exception) {
                            println("Initial sync failed: ${e.message}")
                        }
                        try {
                            tulisPesanSinkronisasi(dibatalkanOlehOperator, syncMessage, "Mendownload hak akses...")
                            switcher.hakAksesRepository.downloadDelta()
                        } catch (e: Exception) {
                            println("Initial sync (hak akses) failed: ${e.message}")
                        }
                    }

                    // Simpan profil perusahaan
                    perusahaanSrv.firstOrNull()?.let { per ->
                        sessionManager.storeName = per.naPer
                        // Missing address, phone and tax number are stored as empty strings; the
                        // company name is stored as received.
                        sessionManager.storeAddress = per.alamat ?: ""
                        sessionManager.storePhone = per.tlp ?: ""
                        sessionManager.storeNpwp = per.npwp ?: ""
                    }

                    if (klienLanMurni) {
                        // A LAN client starts the sync without waiting for it and goes straight on
                        // to navigation.
                        scope.launch {
                            BackgroundSyncManager.triggerImmediateSyncAndWait()
                        }
                    } else {
                        // Sync awal ditunggu sampai selesai; progresnya ditampilkan lewat syncMessage.
                        tulisPesanSinkronisasi(dibatalkanOlehOperator, syncMessage, "Mendownload data master & transaksi...")
                        // A ticker job rewrites the message once a second with the elapsed time,
                        // for example "(3 detik)" after three seconds; it loops until it is
                        // cancelled on the success path or the failure path.
                        val progressAndBatal = scope.launch {
                            var detik = 0
                            while (true) {
                                delay(1_000)
                                detik++
                                tulisPesanSinkronisasi(
                                    dibatalkanOlehOperator, syncMessage,
                                    "Mendownload data master & transaksi... (${detik} detik)"
                                )
                            }
                        }
                        // The token returned by faseMulai links the start and finish entries of
                        // this sync phase in the action log.
                        val tokenSinkronisasi = AksiLog.faseMulai("sync_awal", "setelah login $targetEmail")
                        try {
                            BackgroundSyncManager.triggerImmediateSyncAndWait()
                            AksiLog.faseSelesai("sync_awal", tokenSinkronisasi, "selesai")
                        } catch (e: Exception) {
                            // The ticker is stopped before rethrowing; the rethrown exception
                            // lands in the outer catch, so a failed initial sync ends up on the
                            // offline path.
                            progressAndBatal.cancel()
                            AksiLog.faseSelesai("sync_awal", tokenSinkronisasi, "GAGAL: ${e.message}")
                            throw e
                        }
                        progressAndBatal.cancel()
                        tulisPesanSinkronisasi(dibatalkanOlehOperator, syncMessage, "Memproses data...")
                        // Holds the "Memproses data..." message for 300 ms before it is cleared.
                        delay(300)
                    }

                    syncMessage.value = null

                    showInitialLoading.value = false

                    // Pushed rather than replaced, so this screen stays beneath LoginScreen on the
                    // navigator stack.
                    navigator.push(LoginScreen(uidFinal))
                } else {
                    // Tampilkan pesan error dari server
                    errorMessage.value = loginRes.message ?: "Email atau Password salah."
                    // A retry delay from the server starts the countdown that disables the Masuk
                    // button and Enter.
                    loginRes.retryAfterDetik?.let { tungguDetik.value = it }
                    showInitialLoading.value = false
                }
            } catch (e: Exception) {
                // Server tidak bisa dihubungi: coba mode offline dengan data login terakhir.
                val fallback = FallbackManager.loadFallback()
                // Offline login needs a stored fallback that has a user, and a local database with
                // at least one user row and one access row; runCatching turns any database error
                // into false.
                val fallbackUser = fallback?.user
                val databaseSiapOffline = screen.runCatching {
                    DatabaseHelper.database.userDao().selectAfter(0L).isNotEmpty() &&
                        DatabaseHelper.database.hakAksesDao().selectAfter(0L).isNotEmpty()
                }.getOrDefault(false)
                if (fallback == null || fallbackUser == null || !databaseSiapOffline) {
                    // A recorded database error takes priority over the network error in the
                    // message.
                    val galatDb = DatabaseHelper.galatTerakhir
                    errorMessage.value = if (galatDb != null) {
                        "Database akun tidak bisa dibuka: $galatDb"
                    } else {
                        "Gagal menghubungi server: ${e.message}"
                    }
                    showInitialLoading.value = false
                    return
                }
                if (!fallback.cocok(targetPassword) || !fallback.email.equals(targetEmail, ignoreCase = true)) {
                    errorMessage.value = "Email atau Password salah. Mode offline hanya menerima email dan password yang sama dengan login terakhir."
                    showInitialLoading.value = false
                    return
                }

                val uidFinal = fallbackUser.uid.trim()
                println("[Login] Mode offline dipakai untuk ${fallback.email} (uid=$uidFinal)")
                // Mirrors the online session writes from the stored response, but leaves
                // muPassword and the users, companies and access lists untouched.
                AppSettingService.tenantPaksa = fallback.email
                sessionManager.rememberMeMaster = rememberMe.value
                sessionManager.muEmail = fallback.email
                sessionManager.id = uidFinal
                sessionManager.muType = fallbackUser.type?.trim()
                sessionManager.muNama = fallbackUser.nama?.trim()
                sessionManager.muExpired = fallbackUser.expired?.trim()
                sessionManager.muRegistered = fallbackUser.registered?.trim()
                fallback.token?.let { sessionManager.keikoToken = it }
                fallbackUser.licenseToken?.let { token ->
                    sessionManager.jwtToken = token
                }

                // The database is opened for the stored email rather than the typed one; the two
                // differ only in letter case at this point.
                DatabaseHelper.openFor(fallback.email)
                AppSettingService.tenantPaksa = null

                // When expired, the loading card is hidden and the dialog shown, and there is no
                // navigation.
                if (terapkanMasaAktif(sessionManager, showMasaAktifHabis, showInitialLoading)) {
                    showInitialLoading.value = false
                    syncMessage.value = null
                } else {
                    // Same signed-token rule as the online path, checked against the stored email.
                    val signedLicenseToken = sessionManager.jwtToken
                        ?.takeIf { isSignedLicenseTokenValid(it, fallback.email) }
                    if (signedLicenseToken == null) {
                        errorMessage.value = "Lisensi lokal belum valid. Hubungi admin / sync license."
                        showInitialLoading.value = false
                        syncMessage.value = null
                        return
                    }
                    sessionManager.jwtToken = signedLicenseToken
                    tulisPesanSinkronisasi(
                        dibatalkanOlehOperator, syncMessage,
                        "Mode offline — memakai data login terakhir. Perubahan terkirim saat internet kembali."
                    )
                    // The offline notice stays visible for 1.2 s before navigation.
                    delay(1_200)
                    syncMessage.value = null
                    showInitialLoading.value = false
                    navigator.push(LoginScreen(uidFinal))
                }
            } finally {
                // Runs on every exit, including the early returns and the offline branch.
                isProcessing.value = false
                AppSettingService.tenantPaksa = null
            }
        }

    }
}

/** Terapkan gerbang kedaluwarsa lisensi ke UI login master; true bila masa aktif habis. */
internal fun terapkanMasaAktif(
    sessionManager: SessionManager,
    showMasaAktifHabis: MutableState<Boolean>,
    showInitialLoading: MutableState<Boolean>,
): Boolean {
    // The dialog flag is written whether or not the license has expired, so an unexpired result
    // also closes a dialog that was open.
    val masaAktif = LicenseExpiryGate.periksa(sessionManager.muExpired)
    showMasaAktifHabis.value = masaAktif.kedaluwarsa
    if (!masaAktif.kedaluwarsa) return false
    // Only the expired case hides the loading card; the caller decides what to stop.
    showInitialLoading.value = false
    return true
}

/** Pesan sinkronisasi basi/terlambat tidak boleh muncul lagi setelah operator membatalkan. */
internal fun tulisPesanSinkronisasi(
    dibatalkanOlehOperator: MutableState<Boolean>,
    syncMessage: MutableState<String?>,
    pesan: String?,
) {
    // Once the operator has cancelled, only null gets through: a later "Mendownload..." is
    // dropped, while clearing the message still works.
    if (dibatalkanOlehOperator.value && pesan != null) return
    syncMessage.value = pesan
}

/** Bangun switcher sesi dari URL & mode operasi yang tersimpan, lalu pasang untuk seluruh aplikasi. */
internal fun siapkanSwitcherSesi(sessionManager: SessionManager): RepositorySwitcher =
    RepositoryHelper.bangunSwitcherSesi(
        sm = sessionManager,
        baseUrlInput = BaseUrl.BASE_URL,
        urlWi = BaseUrl.ROOT_URL,
        mode = OperationMode.valueOf(sessionManager.operationMode)
    ).also { RepositoryHelper.setSwitcher(it) }
