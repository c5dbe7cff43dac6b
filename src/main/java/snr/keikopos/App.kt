package snr.keikopos

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import cafe.adriel.voyager.navigator.CurrentScreen
import cafe.adriel.voyager.navigator.Navigator
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.LoginMasterScreen
import snr.keikopos.global.AppState
import snr.keikopos.feature.bolehMasukLangsungIngatSaya
import snr.keikopos.security.LicenseExpiryGate
import snr.keikopos.security.isSignedLicenseTokenValid
import snr.keikopos.shared.repository.RepositorySwitcher

/** Lebar jendela (dp) mulai dari mana layar memakai tata letak lebar (tablet/desktop). */
private const val LEBAR_LAYAR_LEBAR_DP = 600

/** Sesi aplikasi untuk layar di bawah [App]. */
val LocalSessionManager = staticCompositionLocalOf { SessionManager.getInstance() }

/** Repository sesi (mode operasi aktif) untuk layar di bawah [App]. */
val LocalRepositorySwitcher = staticCompositionLocalOf<RepositorySwitcher> { RepositoryHelper.switcher }

/**
 * Isi jendela utama: tema, sesi, lalu navigasi yang dimulai dari login master. DB tenant terakhir
 * dibuka lebih dulu; bila Ingat Saya kasir masih sah, login dilewati langsung ke MainScreen.
 */
@Composable
fun App() {
    val sessionManager = remember { SessionManager.getInstance() }
    val canSkipMasterLogin = remember { mutableStateOf(false) }
    val galatDatabase = remember { mutableStateOf("") }
    val siap = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        restoreSession()
        prepareDbSessionState(sessionManager, canSkipMasterLogin, galatDatabase)
        saveTenantEmail(sessionManager)
        startLanServerIfHost(sessionManager)
        startBackgroundSync()
        siap.value = true
        jejakSyncLoop()
    }

    // The state is read here, outside the theme's BoxWithConstraints (a subcomposition measured
    // later), so App itself recomposes when the start-up work finishes.
    val galat = galatDatabase.value
    val isi: @Composable () -> Unit = when {
        !siap.value -> { { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { CircularProgressIndicator() } } }
        galat.isNotBlank() -> { { Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(galat, color = MaterialTheme.colorScheme.error) } } }
        else -> { {
            Navigator(LoginMasterScreen()) { navigator ->
                LaunchedEffect(canSkipMasterLogin.value) { skipLoginIfRemembered(canSkipMasterLogin.value, navigator) }
                CurrentScreen()
            }
        } }
    }

    ProvideSolleRoTheme {
        CompositionLocalProvider(
            LocalSessionManager provides sessionManager,
            LocalRepositorySwitcher provides RepositoryHelper.switcher,
        ) {
            val density = LocalDensity.current
            // The window's width drives the wide/narrow layouts of every screen (AppState).
            Box(Modifier.fillMaxSize().onSizeChanged { ukuran ->
                val lebarDp = with(density) { ukuran.width.toDp().value.toInt() }
                AppState.setScreenWidthDp(lebarDp)
                AppState.setWideScreen(lebarDp >= LEBAR_LAYAR_LEBAR_DP)
            }) {
                isi()
            }
        }
    }
}

/**
 * Buka DB tenant yang terakhir aktif (atau DB bawaan) dan muat sesinya. [canSkipMasterLogin] diisi
 * benar bila lisensi sah dan kasir yang diingat masih punya hak akses. Kembali pesan galat, atau
 * teks kosong bila berhasil.
 */
internal suspend fun siapkanDbSesi(sessionManager: SessionManager, canSkipMasterLogin: MutableState<Boolean>): String =
    try {
        withContext(Dispatchers.IO) {
            DatabaseHelper.openFor(AppSettingService().tenantAktif)
            sessionManager.refreshLocalData()
        }
        val email = sessionManager.muEmail.orEmpty()
        val licenseValid = !LicenseExpiryGate.periksa(sessionManager.muExpired).kedaluwarsa &&
            sessionManager.jwtToken?.let { isSignedLicenseTokenValid(it, email) } == true
        canSkipMasterLogin.value = bolehMasukLangsungIngatSaya(
            licenseValid, sessionManager.userId, sessionManager.isRememberMeUser(), sessionManager.currentHakAkses, sessionManager.muType,
        )
        ""
    } catch (e: Exception) {
        "Database tidak bisa dibuka: ${DatabaseHelper.galatTerakhir ?: e.message}"
    }
