package snr.keikopos.feature

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import cafe.adriel.voyager.core.model.rememberScreenModel
import cafe.adriel.voyager.core.screen.Screen
import cafe.adriel.voyager.navigator.LocalNavigator
import cafe.adriel.voyager.navigator.currentOrThrow
import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import snr.keikopos.data.SessionManager
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.security.LicenseExpiryGate
import snr.keikopos.services.AutoSalinDb
import snr.keikopos.services.BaseUrl
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.SyncProgress

class LoginMasterScreen : Screen {
    @Composable
    override fun Content() {
        // Ambil helper cerdas kita
        val sm = LocalSessionManager.current
        val navigator = LocalNavigator.currentOrThrow

        val viewModel = rememberScreenModel { LoginMasterViewModel() }
        val state by viewModel.state.collectAsState()

        // ✅ Collect events with auto-navigate
        LaunchedEffect(Unit) {
            viewModel.events.collect { event ->
                when (event) {
                    is LoginEvent.NavigateToAdmin -> {
                        viewModel.clearEvents()  // ← AUTO-CLEAR
                        navigator.replaceAll(AdminDashboardScreen)
                    }
                    is LoginEvent.NavigateToKasir -> {
                        viewModel.clearEvents()  // ← AUTO-CLEAR
                        navigator.replaceAll(KasirDashboardScreen)
                    }
                }
            }
        }

        // --- SAKLAR MULTI-SERVER ---
        var showPengaturanKoneksi by remember { mutableStateOf(false) }

        // --- VARIABEL UNTUK LACAK PROGRESS ---
        var currentProgress by remember { mutableStateOf<SyncProgress?>(null) }
        var statusSalin by remember { mutableStateOf<snr.keikopos.services.AutoSalinDb.StatusSalin?>(null) }

        // 🔥 State Form Login
        var email by rememberSaveable { mutableStateOf("") }
        var password by rememberSaveable { mutableStateOf("") }
        var rememberMe by rememberSaveable { mutableStateOf(true) }
        var errorMessage by remember { mutableStateOf("") }
        var isProcessing by remember { mutableStateOf(false) }
        // Sisa detik tunggu dari sinyal jitter server
        var tungguDetik by remember { mutableStateOf(0) }

        // Teks sisa tunggu: sampai 60 detik ditulis detik, di atasnya dibulatkan ke atas jadi menit.
        fun teksTunggu(detik: Int): String =
            if (detik <= 60) "$detik detik" else "${(detik + 59) / 60} menit"

        // State untuk fetching user
        var showInitialLoading by remember { mutableStateOf(true) }
        var syncMessage by remember { mutableStateOf<String?>(null) }

        // Jangkar: operator batalin fetch semesta. Pesan sinkronisasi
        // basi/terlambat tidak boleh muncul lagi setelah pembatalan ini.
        var dibatalkanOlehOperator by remember { mutableStateOf(false) }

        // Penanda data master sudah siap.
        var masterSiap by remember { mutableStateOf(false) }

        fun tulisPesanSinkronisasi(pesan: String?) {
            if (dibatalkanOlehOperator && pesan != null) return
            syncMessage = pesan
        }

        suspend fun unduhDataMinimalLogin() {
            val switcherLogin = try {
                RepositoryHelper.getSwitcher()
            } catch (_: Throwable) {
                null
            } ?: return
            try {
                switcherLogin.userRepository.downloadDelta()
            } catch (e: Throwable) {
                println("[LoginMaster] tarik user gagal: ${e.message}")
            }
            try {
                switcherLogin.hakAksesRepository.downloadDelta()
            } catch (e: Throwable) {
                println("[LoginMaster] tarik hak akses gagal: ${e.message}")
            }
        }

        val scope = rememberCoroutineScope()

        // Ketukan cepat di logo untuk buka pengaturan koneksi (sembunyi dari user umum).
        // Simpan jumlah ketukan & waktu ketukan terakhir.
        var ketukLogo by remember { mutableStateOf(0) }
        var ketukTerakhirMs by remember { mutableStateOf(0L) }

        // 🔥 Saklar Modal Licence Expired
        var showMasaAktifHabis by remember { mutableStateOf(false) }
        // ⚡️ KUNCI CEK: Agar pengecekan masa aktif tidak tumpang tindih
        var licenseCekBerjalan by remember { mutableStateOf(false) }

        // Helper lokal: terapkan hasil gerbang kadaluarsa ke UI login masternya.
        fun terapkanMasaAktif(): Boolean {
            val masaAktif = LicenseExpiryGate.periksa(sm.muExpired)
            showMasaAktifHabis = masaAktif.kedaluwarsa
            if (!masaAktif.kedaluwarsa) return false
            showInitialLoading = false
            return true
        }

        // --- MESIN PEMBACA PROGRESS, SAKLAR JITTER & HEARTBEAT MASTER ---
        LaunchedEffect(Unit) {
            // 1. Dengerin progress pas ngirim data
            launch {
                snr.keikopos.services.AutoSalinDbHolder.progressFlow().collect { p ->
                    currentProgress = p
                }
            }
            // 2. Dengerin status pas ngambil file database
            launch {
                snr.keikopos.services.AutoSalinDbHolder.bukaHandleSalin().statusFlow()
                    .collect { s -> statusSalin = s }
            }
            // 3. Dengerin sinyal "Server lagi sibuk" (Jitter)
            launch {
                snr.keikopos.services.AutoSalinDbHolder.jitterFlow.collect { detik ->
                    tungguDetik = detik
                    if (detik == 0 && showInitialLoading) { 
                        // Kalau sinyal 0, berarti server udah normal lagi, ganti pesannya kemabli ke loading Master
                        tulisPesanSinkronisasi("")
                    }
                }
            }
            // 4. Heartbeat "master lagi sinkron".
            launch {
                snr.keikopos.services.AutoSalinDbHolder.sinyalSinkronSedangBerjalan.collect {
                    tulisPesanSinkronisasi("🚧 Master lagi sinkron, sedang tarik koneksi…")
                }
            }
        }

        // 🔥 FUNGSI BACKGROUND FETCH SYSTEM
        suspend fun ambilDataBertahap() {
            dibatalkanOlehOperator = false
            showInitialLoading = true
            scope.launch {
                // soalMaintenance gak perlu wait, fire & forget biar gak blokir
                try { sm.soalMaintenance() } catch (_: Exception) {}
            }

            tulisPesanSinkronisasi("🔍 Mengecek hak akses admin...")

            // --- TELING INFO HAK AKSES ---
            val listHakAkses = try {
                val switcherSoal = snr.keikopos.db.RepositoryHelper.getSwitcher()
                val switcherResult = switcherSoal.hakAksesRepository.localSource.getAllList()
                if (switcherResult.isNotEmpty()) {
                    val dataPertama = switcherResult.first()
                    tulisPesanSinkronisasi("⭕ Cek data soal: Id=${dataPertama.id} | Email=${dataPertama.email} | Nama=${dataPertama.nama}")
                } else {
                    tulisPesanSinkronisasi("⚠️ Profil cuma ada: $listHakAkses, tapi lokal switcher kosong melompong!")
                }
                listHakAkses ?: JsonArray(emptyList()) // Safety null
            } catch (e: Exception) {
                tulisPesanSinkronisasi("❌ Gagal ngintip hak akses: ${e.message}")
                JsonArray(emptyList()) // Safety error
            }

            // ✅ Pisahkan check admin dan kasir
            val isAdmin = listHakAkses.any { element ->
                element.jsonObject["admin"]?.jsonPrimitive?.int == 1
            }

            val isKasir = listHakAkses.any { element ->
                element.jsonObject["kasir"]?.jsonPrimitive?.int == 1
            }

            // ✅ Prepare navigation if admin or kasir
            if (isAdmin || isKasir) {
                tulisPesanSinkronisasi("🚀 Tembus! Pindah ke Admin. Nanti user dan riwayat sinkron otomatis dari Master...")

                // ✅ PUSH navigation event dengan distinct target
                if (isAdmin) {
                    viewModel.pushEvent(LoginEvent.NavigateToAdmin)
                } else {
                    viewModel.pushEvent(LoginEvent.NavigateToKasir)
                }

                // Nyalain cctv background service (kalau admin)
                if (isAdmin) {
                    try {
                        val intent = android.content.Intent(globalContext, snr.keikopos.services.RemoteControlService::class.java)
                        globalContext.startService(intent)
                    } catch (e: Exception) {
                        // Gapapa
                    }
                }

                // ⚡️ FETCH DI BACKGROUND (gak ngeblokir UI out)
                // Delay dikit biar UI sempat render overlay loading
                kotlinx.coroutines.delay(100)
                unduhDataMinimalLogin()

            } else {
                tulisPesanSinkronisasi("🚧 Akun ini belum punya hak akses apapun.")
                unduhDataMinimalLogin()
                showInitialLoading = false
            }
        }

        // 🔥 FUNGSI LOGIKA LOGIN
        fun performLogin() {
            // Bangun switcher sesi dari URL & mode operasi yang tersimpan.
            fun siapkanSwitcherSesi(sessionManager: SessionManager): RepositorySwitcher =
                RepositoryHelper.bangunSwitcherSesi(
                    httpClient = HttpClient {
                        install(ContentNegotiation) {
                            json(Json { ignoreUnknownKeys = true })
                        }
                        install(HttpTimeout) {
                            requestTimeoutMillis = 60_000
                            connectTimeoutMillis = 30_000
                            socketTimeoutMillis  = 60_000
                        }
                    },
                    baseUrlInput = BaseUrl.BASE_URL,
                    urlWi = BaseUrl.ROOT_URL,
                    mode = OperationMode.valueOf(sessionManager.operationMode)
                )

            if (email.isBlank() || password.isBlank()) {
                errorMessage = "Email dan Kata Sandi wajib diisi."
                return
            }

            isProcessing = true
            errorMessage = ""

            // ✅ SIAPKAN SWITCHER & RELOAD BASE URL
            try {
                println("[LOGIN] 🔄 Switching to fresh Repository...")

                val switcherLogin = siapkanSwitcherSesi(sm)

                println("[LOGIN] ✅ Switcher siap!")
            } catch (e: Exception) {
                println("[LOGIN] ⚠️ Login Master tidak bisa siapkan switcher: ${e.message}")
                errorMessage = "❌ Gagal menyiapkan koneksi: ${e.message}"
                isProcessing = false
                return
            }

            // 1. Simpan cache login (simpel)
            sm.rememberMe = rememberMe
            sm.muEmail = email
            sm.muPassword = password

            // 2. Tembak API buat login pakai email/password
            scope.launch {
                // Gerbang kadaluarsa dipasang SETELAH login berhasil.
                try {
                    val jsonString = snr.keikopos.feature.builder.RequestBuilder()
                        .login(email, password)
                        .executeAsString()

                            val data = kotlinx.serialization.json.Json.parseToJsonElement(jsonString).jsonObject

                            val statusAuth = data["status"]?.jsonPrimitive?.content ?: ""
                            val uid = data["uid"]?.jsonPrimitive?.content

                            println("[LOGIN] 🔍 Status: $statusAuth, UID: $uid")
                            println("[LOGIN] ✅ DEBUG: Login Master sudah berhasil nembak API!")

                            if (statusAuth == "sukses" && uid != null) {
                                // 🔥 SAVE SESSION PERTAMA
                                sm.uid = uid
                                println("[LOGIN] ✅ DEBUG: UID disimpan = $uid")
                                // --- INJEK KEPRIBADIAN SWITCHER SETELAH LOGIN SUKSES ---
                                RepositoryHelper.setSwitcher(RepositoryHelper.bangunSwitcherSesi(sm = sm))

                                // 🔥 AMBIL COMPANY ID DARI EMAIL
                                val compId = try {
                                    snr.keikopos.db.RepositoryHelper.getCompanyId(email)
                                } catch (e: Exception) {
                                    email.substringBefore("@")
                                }

                                println("[LOGIN] ✅ DEBUG: Company ID = $compId")

                                // ✅ TANGKAP DATA LISENSI DARI RESPONSE API
                                try {
                                    val dataMu = data["data_mu"]
                                    if (dataMu is kotlinx.serialization.json.JsonArray && !dataMu.isEmpty()) {
                                        val obj = dataMu[0].jsonObject
                                        sm.muPlan              = obj["mu_plan"]?.jsonPrimitive?.content ?: "Basic"
                                        sm.muProrate           = obj["mu_prorate"]?.jsonPrimitive?.content ?: "0"
                                        sm.muMax               = obj["mu_max"]?.jsonPrimitive?.content ?: "1"
                                        sm.muAktif             = obj["mu_aktif"]?.jsonPrimitive?.content ?: "1"
                                        sm.muExpired           = obj["mu_expired"]?.jsonPrimitive?.content ?: ""
                                        sm.muDeviceDaftar      = obj["mu_device_daftar"]?.jsonPrimitive?.content ?: ""
                                        sm.muDeviceTelat       = obj["mu_device_telat"]?.jsonPrimitive?.content ?: ""
                                        sm.muDeviceTerdaftar   = obj["mu_device_terdaftar"]?.jsonPrimitive?.content ?: ""
                                        sm.muDeviceTerwarnai   = obj["mu_device_terwarnai"]?.jsonPrimitive?.content ?: ""
                                        sm.muDeviceAksesLocked = obj["mu_device_akses_locked"]?.jsonPrimitive?.content ?: "0"
                                        // --- Simpan hardware pairing ke sessionManager ---
                                        sm.muCpuModel          = obj["mu_cpu_model"]?.jsonPrimitive?.content ?: ""
                                        sm.muCpuCounter        = obj["mu_cpu_counter"]?.jsonPrimitive?.content ?: "0"
                                        sm.muMemorySize        = obj["mu_memory_size"]?.jsonPrimitive?.content ?: ""
                                        sm.muStorageSerial     = obj["mu_storage_serial"]?.jsonPrimitive?.content ?: ""

                                        // ✅ CEK DULU APAKAH LISENSI SUDAH KADALUARSA
                                        if (terapkanMasaAktif()) {
                                            isProcessing = false
                                            return@launch
                                        }
                                    }
                                } catch (e: Exception) {
                                    println("[LOGIN] ⚠️ Gagal baca data_mu: ${e.message}")
                                }

                                println("[LOGIN] ✅ DEBUG: Session dibuat, mulai fetch...")

                                // 🔥 PAKAI TRY/FINALLY BIAR PROSES LOGIN GAK NYANGKUT
                                try {
                                    // ✅ AMBIL PLANT DATA (Bisa failed, tapi gak blokir login)
                                    try {
                                        snr.keikopos.db.RepositoryHelper.fetchAndSavePlants(sm)
                                        snr.keikopos.db.RepositoryHelper.fetchAndSavePlantSettings(sm)
                                        println("[LOGIN] ✅ Plant data berhasil disimpan")
                                    } catch (e: Exception) {
                                        println("[LOGIN] ⚠️ Plant data gagal, tapi tetap lanjut: ${e.message}")
                                        // Gak throw, biar login tetap jalan
                                    }

                                    // ✅ AMBIL SEMUA DATA (History, Menu, User, dll)
                                    ambilDataBertahap()

                                    println("[LOGIN] ✅ DEBUG: ambilDataBertahap() selesai!")

                                    // 🔥 TANDAI BAHWA LOGIN PERTAMA UDAH SELESAI!
                                    sm.isFirstSyncDone = true

                                } catch (e: Exception) {
                                    println("[LOGIN] ❌ ERROR saat fetch data: ${e.message}")
                                    errorMessage = "❌ Error: ${e.message}"
                                } finally {
                                    // ✅ SELALU STOP LOADING apapun kondisinya!
                                    isProcessing = false
                                }

                            } else {
                                errorMessage = "❌ ${data["msg"]?.jsonPrimitive?.content ?: "Email/Password salah!"}"
                                isProcessing = false
                            }
                        } catch (e: Exception) {
                            println("[LOGIN] ❌ DEBUG: Gagal Nembak API: ${e.message}")
                            errorMessage = "Koneksi bermasalah: ${e.message}"
                            isProcessing = false
                        }
                    }
                }

        // Cek sesi otomatis saat dibuka
        LaunchedEffect(Unit) {
            if (sm.rememberMe && !sm.uid.isNullOrEmpty()) {
                println("[MAIN-DEBUG] 🔄 Auto-login active: Re-injecting RepositorySwitcher...")

                // --- CEK LISENSI SAAT APP DIBUKA/LOGIN ULANG ---
                // Gerbang bersama: habis masa aktif = amblok dialog kadaluarsa,
                // buka/login ulang tidak otomatis membebaskan kasir.
                if (terapkanMasaAktif()) return@LaunchedEffect

                try {
                    // 1. Bangun alat komunikasinya pakai data profil yang ada
                    val switcherAutoLogin = RepositoryHelper.bangunSwitcherSesi(sm = sm)
                    
                    // 2. Pasang ke jalur RepositoryHelper biar semua kasir narik dari sini
                    RepositoryHelper.setSwitcher(switcherAutoLogin)
                    println("[MAIN-DEBUG] ✅ RepositorySwitcher Re-injected successfully! Ready to fetch!")
                } catch (e: Exception) {
                    println("[MAIN-DEBUG] ⚠️ Gagal menyuntikkan RepositorySwitcher ulang: ${e.message}")
                }

                // 1. Cek apakah menu sudah ada di database
                val sudahAdaMenu = try {
                    RepositoryHelper.getProductLocalSource().getAll { list -> list.isNotEmpty() }
                } catch (e: Exception) { false }

                if (!sudahAdaMenu) {
                    // ✅ CASE: Menu kosong -> Wajib loading dan ambil data dulu (tunggu sampai kelar)
                    println("[MAIN] Menu kosong, memulai sinkronisasi...")
                    try {
                        snr.keikopos.db.RepositoryHelper.fetchAndSavePlants(sm)
                        snr.keikopos.db.RepositoryHelper.fetchAndSavePlantSettings(sm)
                        ambilDataBertahap()
                        
                        // Setelah selesai baru kasir dipindah
                        println("[MAIN] Sinkronisasi awal selesai - navigasi ke kasir")
                        navigator.replaceAll(KasirDashboardScreen)
                        return@LaunchedEffect
                    } catch (e: Exception) {
                        println("[MAIN] Sinkronisasi awal gagal: ${e.message}")
                        // Gak blokir user masuk
                        navigator.replaceAll(KasirDashboardScreen)
                        return@LaunchedEffect
                    }
                } else {
                    // ✅ CASE: Menu sudah ada -> Langsung pindah, baru sync di belakang
                    println("[MAIN] Menu ditemukan, navigasi langsung & refresh di background...")
                    navigator.replaceAll(KasirDashboardScreen)
                    
                    try {
                        // Jalankan sync tanpa menunggu (fire & forget)
                        kotlinx.coroutines.GlobalScope.launch {
                            snr.keikopos.db.RepositoryHelper.fetchAndSavePlants(sm)
                            println("[MAIN] Sync data di background berhasil.")
                        }
                    } catch (e: Exception) {
                        println("[MAIN] Sync background gagal: ${e.message}")
                    }
                    return@LaunchedEffect
                }
            } else {
                println("[MAIN] User belum login, stay di master")
            }
        }

        // RENDER UI MASTER MODE (LOGIN)
        LoginMasterContent(
            email = email,
            onEmailChange = { email = it },
            password = password,
            onPasswordChange = { password = it },
            rememberMe = rememberMe,
            onRememberChange = { rememberMe = it },
            errorMessage = errorMessage,
            isProcessing = isProcessing,
            tungguDetik = tungguDetik,
            onLoginClick = { performLogin() },
            onCredentialClick = { cred ->
                email = cred.first
                password = cred.second
                rememberMe = true
            },
            savedGreeting = if (!sm.uid.isNullOrEmpty()) "Halo, ${sm.username ?: "Operator"} 🌸" else null,
            roleText = if (sm.companyId.isNotEmpty()) "OPERATOR: ${sm.companyId.uppercase()}" else "MASTER OPERATOR",
            brandLogoResId = sm.BRAND_LOGO,
            onOpenKoneksi = { showPengaturanKoneksi = true },
            onOpenDatabase = { navigator.push(snr.keikopos.feature.DatabaseManagerScreen) },
            isLinux = getPlatformName().contains("Linux", ignoreCase = true),
            isUnduhSelesai = statusSalin is AutoSalinDb.StatusSalin.Selesai,
            dibatalkanOperator = dibatalkanOlehOperator,
            onMasukKasirOfflineClick = {
                isProcessing = true
                scope.launch {
                    try {
                        // Cek apakah sudah ada data plant (menu)
                        val punyaDataMenu = try {
                            RepositoryHelper.getProductLocalSource().getAll { list ->
                                list.isNotEmpty()
                            }
                        } catch (e: Exception) {
                            false
                        }

                        if (punyaDataMenu) {
                            // ✅ Sudah punya data menu, langsung masuk kasir
                            snr.keikopos.services.AutoSalinDb.bukaHandleSalin().batalkan()
                            println("[OFFLINE] Data sudah lengkap (Menu ditemukan). Langsung masuk Keiko Kasir Mode!")
                            navigator.replaceAll(snr.keikopos.feature.KasirDashboardScreen)
                        } else {
                            println("[OFFLINE] Error: Data menu kosong!")
                            errorMessage = "⚠️ Data menu belum siap untuk mode offline."
                        }
                    } catch (e: Exception) {
                        println("[OFFLINE] Error: ${e.message}")
                        errorMessage = "❌ ${e.message}"
                    } finally {
                        isProcessing = false
                    }
                }
            },
            isPortrait = sm.isPortraitMode,
            ketukLogoMulai = { ketukLogo = 1; ketukTerakhirMs = kotlin.time.Clock.System.now().toEpochMilliseconds() },
            ketukLogoLanjut = { ketukLogo += 1; ketukTerakhirMs = kotlin.time.Clock.System.now().toEpochMilliseconds() },
            ketukLogoReset = { ketukLogo = 0 }
        )

        var stateSnackbar by remember { mutableStateOf<String?>(null) }

        // ⚡️ LOADING SCREEN DENGERIN PROGRESS REAL-TIME!
        if (showInitialLoading) {
            LoadingScreen(
                message = syncMessage,
                onBatal = {
                    // Operator mencabut sendiri antrean sinkronisasi.
                    dibatalkanOlehOperator = true
                    try {
                        snr.keikopos.db.RepositoryHelper.getSwitcher()
                            .save { snr.keikopos.core.BackgroundWorker.batalkanSemua() }
                    } catch (_: Exception) {
                        snr.keikopos.core.BackgroundWorker.batalkanSemua()
                    }
                    showInitialLoading = false
                    syncMessage = null
                },
                onOfflineMode = {
                    dibatalkanOlehOperator = true
                    // ✅ Batalkan SEMUA: worker background, sinkronisasi, dan loading screen
                    snr.keikopos.services.AutoSalinDb.bukaHandleSalin().batalkan()
                    showInitialLoading = false
                    syncMessage = null
                    println("[LOGIN] Operator memilih Mode Offline. Sinkronisasi dibatalkan.")
                },
                snackbarMessage = stateSnackbar,
                onDismissSnackbar = { stateSnackbar = null },
                currentProgress = currentProgress,
                statusSalin = statusSalin,
                sessionManager = sm
            )
        }

        // --- PANGGIL DIALOG KONEKSI ---
        DialogPengaturanKoneksi(
            isShow = showPengaturanKoneksi,
            currentUrl = sm.urlManual,
            onDismiss = { showPengaturanKoneksi = false },
            onSave = { urlBaru ->
                sm.urlManual = urlBaru
                showPengaturanKoneksi = false
            }
        )

        // MODAL LICENCE EXPIRED (muncul pas gerbang kadaluarsa menolak).
        if (showMasaAktifHabis) {
            MasaAktifHabisDialog(
                onOkClick = { showMasaAktifHabis = false }
            )
        }
    }

    companion object
}
