package snr.keikopos.feature

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.global.CommonGradientBackground
import snr.keikopos.global.CustomDialog
import snr.keikopos.global.DialogType
import snr.keikopos.services.ServerManager
import snr.keikopos.shared.repository.RemoteAuthRepository

data class LoginMasterScreen(private val autoLogin: Boolean) : Screen {

    @Composable
    override fun Content() {
        val navigator = LocalNavigator.currentOrThrow
        val scope = rememberCoroutineScope()
        val sessionManager = SessionManager.instance
        val authRepository = remember { RemoteAuthRepository(RepositoryHelper.defaultHttpClient, "https://api.example") }
        
        val email = remember { mutableStateOf("") }
        val password = remember { mutableStateOf("") }
        val rememberMe = remember { mutableStateOf(sessionManager.isRememberMeMaster()) }
        val errorMessage = remember { mutableStateOf<String?>(null) }
        val isProcessing = remember { mutableStateOf(false) }
        
        // Hitung mundur tungguDetik tiap detik
        val tungguDetik = remember { mutableStateOf(0) }
        // The effect is keyed on tungguDetik.value, so each decrement restarts it. A value of 3
        // counts down to 0 in about three seconds, and at 0 the effect does nothing until the
        // value is set again.
        LaunchedEffect(tungguDetik.value) {
            if (tungguDetik.value > 0) {
                kotlinx.coroutines.delay(1000L)
                tungguDetik.value--
            }
        }

        // Tampilkan loading screen jika autoLogin aktif
        val showInitialLoading = remember { 
            // Computed once per composition entry. A blank or null stored email or password keeps
            // the loading screen off even when autoLogin is true.
            mutableStateOf(autoLogin && sessionManager.isRememberMeMaster() && !sessionManager.muEmail.isNullOrBlank() && !sessionManager.muPassword.isNullOrBlank()) 
        }

        val syncMessage = remember { mutableStateOf<String?>(null) }
        val dibatalkanOlehOperator = remember { mutableStateOf(false) }
        val masterSiap = remember { mutableStateOf(false) }
        // Klien LAN murni: mode LOCAL_LAN dan IP server bukan alamat mesin ini sendiri
        val klienLanMurni = sessionManager.operationMode == "LOCAL_LAN" && !ServerManager.apakahAlamatMesinSendiri(sessionManager.localServerIp)

        val showMasaAktifHabis = remember { mutableStateOf(false) }
        val licenseCekBerjalan = remember { mutableStateOf(false) }
        LaunchedEffect(Unit) {
            // Polls every 3 seconds while the role maps to 0 through RBACManager.intOf. A null
            // role ends the wait at once, because null never equals 0.
            while (sessionManager.role?.let { snr.keikopos.core.security.RBACManager.intOf(it) } == 0) {
                kotlinx.coroutines.delay(3000L)
            }
            // Repeats the check from showInitialLoading after the wait, so the stored values are
            // read again here.
            if (autoLogin && sessionManager.isRememberMeMaster() && !sessionManager.muEmail.isNullOrBlank() && !sessionManager.muPassword.isNullOrBlank()) {
                // The expiry check runs before any license or network call. Only the dialog is
                // shown, and the stored session is left in place.
                if (sessionManager.isSubscriptionExpired()) {
                    showInitialLoading.value = false
                    showMasaAktifHabis.value = true
                    return@LaunchedEffect
                }
                email.value = sessionManager.muEmail ?: ""
                password.value = sessionManager.muPassword ?: ""
                
                isProcessing.value = true
                errorMessage.value = null
                
                val syncHasilLisensi = getLicenseValidationEngine().validateLicenseSync(
                    sessionManager.machineId,
                    sessionManager.muEmail ?: ""
                )
                
                // On "EXPIRED" the master session, temporary password and sensitive product cache
                // are all cleared before the dialog is shown.
                if (syncHasilLisensi == "EXPIRED") {
                    sessionManager.clearMasterSession()
                    sessionManager.clearTemporaryPassword()
                    RepositoryCache.clearSensitiveProductCache()
                    isProcessing.value = false
                    showInitialLoading.value = false
                    showMasaAktifHabis.value = true
                    return@LaunchedEffect
                }
                
                // Buang password sementara
                sessionManager.clearTemporaryPassword()
                
                when (val result = authRepository.login(sessionManager.muEmail ?: "", sessionManager.muPassword ?: "")) {
                    is Result.Success -> {
                        // The master is recorded with kasir id 0 and the name "ADMIN", with
                        // result.data from the login.
                        sessionManager.setCurrentKasir(0L, "ADMIN", result.data)
                        CurrencyManager.currencyCode.value = sessionManager.appCurrency

                        val hasilSyncInisialisasi = snr.keikopos.feature.settings.SettingsManager.sinkronisasiPengaturanDatabaseLokal()
                        val settingsBerhasil = hasilSyncInisialisasi is Result.Success
                        val akunKasirBerhasil = snr.keikopos.feature.settings.SettingsManager.sinkronisasiAkunKasirKeDatabaseLokal()

                        sessionManager.operatorLogs.value += snr.keikopos.data.models.AuditLog(
                            kasirId = 0,
                            namaKasir = "MASTER_SHELL",
                            aktivitas = "AUTO_LOGIN_REMEMBER_ME",
                            detailAktivitas = "Login otomatis via Remember Me. Sinkronisasi Settings: ${if(settingsBerhasil) "Sukses" else "Gagal"} | Akun Kasir: ${if(akunKasirBerhasil) "Sukses" else "Gagal"}"
                        )

                        // Both syncs must succeed before opening BeranScreenMaster. If either
                        // fails, the code takes the path below.
                        if (settingsBerhasil && akunKasirBerhasil) {
                            getSafetyWatchdogService().initDesktop()
                            navigator.replaceAll(BeranScreenMaster())
                        } else {
                            Logger.log("FINAL BOSS FAILED: Gagal sinkron setting/kasir saat auto-login master")
                            showInitialLoading.value = false
                            // 🚨 DIPATENKAN (FAIL-CLOSED): BUNUH TOTAL SESI & OPERATOR WAJIB LOGIN MANUAL!!
                            sessionManager.clearMasterSession()
                            RepositoryCache.clearSensitiveProductCache()
                            getSafetyWatchdogService().pauseManual()
                            isProcessing.value = false
                            navigator.replaceAll(SplashScreenMaster())
                            return@LaunchedEffect
                        }
                    }
                    is Result.Error -> {
                        Logger.log("FINAL BOSS FAILED: Gagal auth ke Cloud saat auto login master: ${result.message}")
                        
                        // Offline is detected only by case-insensitive substring matches on the
                        // error message. A message that matches none of these takes the other
                        // branch.
                        val isOfflineContainer = result.message.contains("Failed to connect", true) ||
                                result.message.contains("Gagal terhubung", true) ||
                                result.message.contains("UnresolvedAddress", true) ||
                                result.message.contains("ConnectException", true) ||
                                result.message.contains("offline", true)

                        if (isOfflineContainer) {
                            Logger.log("LOGIN MASTER: OFFLINE DETECTED. KEMBALI KE SPLASH MELATI SEJAHTERA")
                            showInitialLoading.value = false
                            sessionManager.clearMasterSession()
                            RepositoryCache.clearSensitiveProductCache()
                            getSafetyWatchdogService().pauseManual()
                            navigator.replaceAll(SplashScreenMaster())
                        } else {
                            showInitialLoading.value = false
                            sessionManager.clearMasterSession()
                            RepositoryCache.clearSensitiveProductCache()
                            getSafetyWatchdogService().pauseManual()
                            navigator.replaceAll(SplashScreenMaster())
                        }
                    }
                    else -> {
                        showInitialLoading.value = false
                        sessionManager.clearMasterSession()
                        RepositoryCache.clearSensitiveProductCache()
                        getSafetyWatchdogService().pauseManual()
                        navigator.replaceAll(SplashScreenMaster())
                    }
                }
                // Reached only by branches that did not return early. The returning branches reset
                // isProcessing themselves.
                isProcessing.value = false
            } else {
                // Tidak ada auto-login - sesi Master yang ngegantung/tidak valid wajib dikosongkan
                showInitialLoading.value = false
                // Without every auto-login condition, any master session left behind is cleared
                // and the user is sent back to SplashScreenMaster.
                sessionManager.clearMasterSession()
                RepositoryCache.clearSensitiveProductCache()
                getSafetyWatchdogService().pauseManual()
                navigator.replaceAll(SplashScreenMaster())
            }
        }

        // Cek ulang masa aktif langganan tiap 1 menit selama halaman login tampil
        LaunchedEffect(sessionManager.muExpired) {
            while (true) {
                kotlinx.coroutines.delay(60_000L)
                if (sessionManager.isSubscriptionExpired()) {
                    showInitialLoading.value = false
                    showMasaAktifHabis.value = true
                }
            }
        }

        if (isMasaAktifHabisShown(showMasaAktifHabis)) {
            // Kept in remember, keyed on sessionManager and scope, so the dialog gets the same
            // lambda across recompositions.
            val onConfirm = remember(sessionManager, scope) { { -> onMasaAktifHabisConfirm(sessionManager, scope, licenseCekBerjalan, showMasaAktifHabis, errorMessage) } }
            CustomDialog(
                title = "⚠️ Masa Aktif Habis",
                onConfirm = onConfirm,
                confirmText = "OK",
                buttonCount = 1,
                variant = DialogType.CRITICAL
            ) {
                Text("Masa aktif langganan sudah habis.")
            }
        }

        val currentScreen = this
        CommonGradientBackground(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            loginGradientContent(showInitialLoading, syncMessage, klienLanMurni, scope, currentScreen, navigator, dibatalkanOlehOperator, isProcessing, errorMessage, masterSiap, sessionManager, authRepository, email, password, rememberMe, tungguDetik, showMasaAktifHabis)
        }
    }
}
