package snr.keikopos.feature

import androidx.compose.runtime.MutableState
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.Navigator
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
import snr.keikopos.models.HakAksesModel
import snr.keikopos.security.isSignedLicenseTokenValid
import snr.keikopos.services.AutoSalinDb
import snr.keikopos.services.BackgroundSyncManager
import snr.keikopos.services.BaseUrl
import snr.keikopos.shared.repository.AksiLog
import snr.keikopos.shared.repository.RemoteAuthRepository

class LoginMasterScreen(private val pesanAwal: String? = null) : Screen {
    companion object {
        // Login master: verifies the account with the server, prepares the tenant's local data and
        // runs the initial sync. When the server cannot be reached, the last stored login is used.
        private suspend fun performLogin(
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
            if (targetEmail.isBlank() || targetPassword.isBlank()) {
                errorMessage.value = "Masukkan Email dan Password"
                return
            }

            isProcessing.value = true
            errorMessage.value = null

            try {
                // 1. Verifikasi via authRepository backend
                val loginRes = authRepository.loginMaster(targetEmail, targetPassword)
                val resMu = loginRes.user

                if (loginRes.success && resMu != null) {
                    val uidFinal = resMu.uid.trim()
                    
                    // Simpan Email Tenant dan kredensial fallback lokal
                    AppSettingService.tenantPaksa = targetEmail
                    sessionManager.rememberMeMaster = rememberMe.value
                    sessionManager.muEmail = targetEmail
                    sessionManager.muPassword = if (rememberMe.value) targetPassword else null
                    
                    // Data Sesi & Lisensi
                    sessionManager.id = uidFinal
                    sessionManager.muType = resMu.type?.trim()
                    sessionManager.muNama = resMu.nama?.trim()
                    sessionManager.muExpired = resMu.expired?.trim()
                    sessionManager.muRegistered = resMu.registered?.trim()
                    
                    loginRes.token?.let { sessionManager.keikoToken = it }
                    loginRes.user?.licenseToken?.let { token ->
                        sessionManager.jwtToken = token
                    }

                    // Cache kredensial login master untuk dipakai mode offline berikutnya.
                    FallbackManager.saveFallback(targetEmail, targetPassword, loginRes, sessionManager.operationMode)
                    DatabaseHelper.openFor(targetEmail)
                    AppSettingService.tenantPaksa = null

                    // Daftarkan tenant & mulai sync latar
                    AppSettingService().tambahTenantDikenal(targetEmail)
                    siapkanSwitcherSesi(sessionManager)
                    BackgroundSyncManager.start()
                    AksiLog.catat(
                        "login_master",
                        "UsersMaster", targetEmail,
                        detail = "mode=${sessionManager.operationMode}"
                    )

                    if (terapkanMasaAktif(sessionManager, showMasaAktifHabis, showInitialLoading)) {
                        errorMessage.value = null
                        isProcessing.value = false
                        showInitialLoading.value = false
                        syncMessage.value = null
                        return
                    }

                    val signedLicenseToken = sessionManager.jwtToken
                        ?.takeIf { isSignedLicenseTokenValid(it, targetEmail) }
                    if (signedLicenseToken == null) {
                        errorMessage.value = "Lisensi lokal belum valid. Hubungi admin / sync license."
                        showInitialLoading.value = false
                        isProcessing.value = false
                        return
                    }

                    sessionManager.jwtToken = signedLicenseToken
                    masterSiap.value = true
                    val usersSrv = loginRes.users
                    val perusahaanSrv = loginRes.perusahaan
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
                    CoASeeder.seed(db, tipeUsahaAwal)
                    ConnectedAccountSeeder.seed(db)

                    // Simpan data server ke session.
                    sessionManager.replaceUsers(usersSrv)
                    sessionManager.replacePerusahaan(perusahaanSrv)
                    sessionManager.replaceHakAkses(hakAksesSrv)

                    try {
                        if (klienLanMurni) {
                            // Klien LAN murni tidak menyalin DB utuh dari server pusat.
                            println("[LoginMaster] klien LAN — salin DB utuh dilewati; data awal diambil loop latar sesudah login")
                        } else {
                            tulisPesanSinkronisasi(dibatalkanOlehOperator, syncMessage, "Memeriksa data lokal di server...")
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
                    tulisPesanSinkronisasi(dibatalkanOlehOperator, syncMessage, null)

                    val switcher = siapkanSwitcherSesi(sessionManager)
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
                        sessionManager.storeAddress = per.alamat ?: ""
                        sessionManager.storePhone = per.tlp ?: ""
                        sessionManager.storeNpwp = per.npwp ?: ""
                    }

                    if (klienLanMurni) {
                        scope.launch {
                            BackgroundSyncManager.triggerImmediateSyncAndWait()
                        }
                    } else {
                        // Sync awal ditunggu sampai selesai; progresnya ditampilkan lewat syncMessage.
                        tulisPesanSinkronisasi(dibatalkanOlehOperator, syncMessage, "Mendownload data master & transaksi...")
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
                        val tokenSinkronisasi = AksiLog.faseMulai("sync_awal", "setelah login $targetEmail")
                        try {
                            BackgroundSyncManager.triggerImmediateSyncAndWait()
                            AksiLog.faseSelesai("sync_awal", tokenSinkronisasi, "selesai")
                        } catch (e: Exception) {
                            AksiLog.faseSelesai("sync_awal", tokenSinkronisasi, "GAGAL: ${e.message}")
                            throw e
                        }
                        progressAndBatal.cancel()
                        tulisPesanSinkronisasi(dibatalkanOlehOperator, syncMessage, "Memproses data...")
                        delay(300)
                    }

                    syncMessage.value = null

                    showInitialLoading.value = false

                    navigator.push(LoginScreen(uidFinal))
                } else {
                    // Tampilkan pesan error dari server
                    errorMessage.value = loginRes.message ?: "Email atau Password salah."
                    loginRes.retryAfterDetik?.let { tungguDetik.value = it }
                    showInitialLoading.value = false
                }
            } catch (e: Exception) {
                // Server tidak bisa dihubungi: coba mode offline dengan data login terakhir.
                val fallback = FallbackManager.loadFallback()
                val fallbackUser = fallback?.user
                val databaseSiapOffline = screen.runCatching {
                    DatabaseHelper.database.userDao().selectAfter(0L).isNotEmpty() &&
                        DatabaseHelper.database.hakAksesDao().selectAfter(0L).isNotEmpty()
                }.getOrDefault(false)
                if (fallback == null || fallbackUser == null || !databaseSiapOffline) {
                    val galatDb = DatabaseHelper.galatTerakhir
                    errorMessage.value = if (galatDb != null) {
                        "Database akun tidak bisa dibuka: $galatDb"
                    } else {
                        "Gagal menghubungi server: ${e.message}"
                    }
                    showInitialLoading.value = false
                    return
                }
                if (fallback.password != targetPassword) {
                    errorMessage.value = "Password salah. Mode offline hanya menerima password yang sama dengan login terakhir."
                    showInitialLoading.value = false
                    return
                }

                val uidFinal = fallbackUser.uid.trim()
                println("[Login] Mode offline dipakai untuk ${fallback.email} (uid=$uidFinal)")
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

                DatabaseHelper.openFor(fallback.email)
                AppSettingService.tenantPaksa = null

                if (terapkanMasaAktif(sessionManager, showMasaAktifHabis, showInitialLoading)) {
                    showInitialLoading.value = false
                    syncMessage.value = null
                } else {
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
                    delay(1_200)
                    syncMessage.value = null
                    showInitialLoading.value = false
                    navigator.push(LoginScreen(uidFinal))
                }
            } finally {
                isProcessing.value = false
                AppSettingService.tenantPaksa = null
            }
        }

    }
}
