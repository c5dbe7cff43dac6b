@file:OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)

package snr.keikopos

import androidx.compose.ui.test.performClick as klikPustaka
import androidx.compose.ui.test.performKeyInput as tombolPustaka
import java.net.ServerSocket
import java.util.UUID
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.HakAksesKeys
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import stubs.akun.AkunStubServer

/** Tenant baru (DB kosong) untuk satu tes; sesi kasir, koneksi dan tata letak dikembalikan ke bawaan. */
fun tenantBaru(): String {
    snr.keikopos.global.AppState.setWideScreen(false)
    snr.keikopos.global.style.AppLayoutState.current = snr.keikopos.global.style.LayoutMode.Standar
    // A sync loop left running by an earlier test (App start, tenant switch) must not touch this tenant.
    kotlinx.coroutines.runBlocking { snr.keikopos.services.BackgroundSyncManager.stopDanTunggu() }
    TestHome.pakai()
    val email = "uji-${UUID.randomUUID().toString().take(8)}@toko.test"
    DatabaseHelper.openFor(email)
    SessionManager.getInstance().apply {
        softLogout()
        operationMode = "STAND_ALONE"
        localServerIp = ""
    }
    return email
}

/**
 * Sesi tenant di balik gerbang lisensi, seperti yang ditinggalkan login master yang berhasil:
 * masa aktif sampai 30 hari lagi. Hanya tes yang menyiapkannya; program tidak pernah.
 */
fun sesiDiBalikLisensi(email: String) {
    SessionManager.getInstance().apply {
        muEmail = email
        muExpired = java.time.LocalDate.now().plusDays(30).toString()
    }
}

/** Level Admin dengan semua izin dan user kasir [nama]/[password] di DB tenant yang terbuka. */
fun isiKasir(vararg kasir: Pair<String, String>) = runBlocking {
    val db = DatabaseHelper.database
    db.hakAksesDao().upsert(HakAksesEntity("Admin", "Admin", HakAksesKeys.allKeys.joinToString(",", "[", "]") { "\"$it\"" }))
    kasir.forEach { (nama, pw) -> db.userDao().upsert(UserEntity(nama.uppercase(), nama.uppercase(), nama, pw, "Admin")) }
}

/** Layanan akun pengganti di port bebas; URL awan program diarahkan ke sana. */
fun stubAkun(jedaDetik: Int = 60): AkunStubServer {
    val port = ServerSocket(0).use { it.localPort }
    SessionManager.getInstance().urlManual = "http://127.0.0.1:$port"
    return AkunStubServer(port, jedaDetik).start()
}

/** Tata letak program di desktop: layar lebar, layout desktop (grid data). */
fun layarDesktop() {
    snr.keikopos.global.AppState.setWideScreen(true)
    snr.keikopos.global.style.AppLayoutState.current = snr.keikopos.global.style.LayoutMode.Desktop
}

/** Bagian Transaksi jendela utama, di dalam navigator Voyager seperti MainScreen memasangnya. */
@androidx.compose.runtime.Composable
fun BagianTransaksi() = cafe.adriel.voyager.navigator.Navigator(LayarTransaksi())

private class LayarTransaksi : cafe.adriel.voyager.core.screen.Screen {
    @androidx.compose.runtime.Composable
    override fun Content() = snr.keikopos.feature.sections.TransaksiSection(SessionManager.getInstance())
}

/** Tunggu sampai tidak ada snackbar (live region) di layar: snackbar di bawah layar bisa menutupi tombol yang diklik. */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
fun androidx.compose.ui.test.ComposeUiTest.tungguSnackbarHilang() = waitUntil(timeoutMillis = 30_000) {
    onAllNodes(androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.LiveRegion))
        .fetchSemanticsNodes().isEmpty()
}

/** Kolom isian berlabel [label], setelah menunggu ia tersusun: mesin CI yang lambat bisa masih menyusun formnya. */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class)
fun androidx.compose.ui.test.ComposeUiTest.kolom(label: String): androidx.compose.ui.test.SemanticsNodeInteraction {
    val cocok = androidx.compose.ui.test.hasSetTextAction() and androidx.compose.ui.test.hasText(label)
    waitUntil(timeoutMillis = 30_000) { onAllNodes(cocok).fetchSemanticsNodes().isNotEmpty() }
    return onNode(cocok)
}

/**
 * Tes layar berjalan seperti program: efek komposisi (LaunchedEffect, rememberCoroutineScope) di
 * dispatcher tes biasa, bukan Unconfined bawaan yang meneruskan coroutine di thread IO yang
 * membangunkannya; bersama [performClick] semua keadaan layar berubah di thread UI (EDT).
 */
@OptIn(androidx.compose.ui.test.ExperimentalTestApi::class, androidx.compose.ui.test.InternalTestApi::class, androidx.compose.ui.InternalComposeUiApi::class)
fun runDesktopComposeUiTest(width: Int = 1024, height: Int = 768, block: suspend androidx.compose.ui.test.SkikoComposeUiTest.() -> Unit) =
    androidx.compose.ui.test.runInternalSkikoComposeUiTest(width = width, height = height, coroutineDispatcher = kotlinx.coroutines.test.StandardTestDispatcher().also { dispatcherLayar = it }, block = block)

private var dispatcherLayar: kotlinx.coroutines.test.TestDispatcher? = null

fun runComposeUiTest(block: suspend androidx.compose.ui.test.SkikoComposeUiTest.() -> Unit) = runDesktopComposeUiTest(block = block)

/** Klik di thread UI (EDT), tempat program menangani klik; klik pustaka tes menjalankan onClick di thread tes. */
fun androidx.compose.ui.test.SemanticsNodeInteraction.performClick() = diThreadUi { tenang(); klikPustaka() }

/** Tombol keyboard di thread UI (EDT), seperti [performClick]. */
fun androidx.compose.ui.test.SemanticsNodeInteraction.performKeyInput(aksi: androidx.compose.ui.test.KeyInjectionScope.() -> Unit) =
    diThreadUi { tenang(); tombolPustaka(aksi) }

/**
 * Sebelum pengguna bertindak, efek yang sudah diantre layar (mis. animasi sheet yang baru dibuka)
 * berjalan dulu: waitForIdle pustaka tidak menghitung antrean dispatcher tes.
 */
private fun androidx.compose.ui.test.SemanticsNodeInteraction.tenang() = repeat(3) {
    dispatcherLayar?.scheduler?.runCurrent()
    fetchSemanticsNode()
}

private fun <T> diThreadUi(aksi: () -> T): T {
    if (javax.swing.SwingUtilities.isEventDispatchThread()) return aksi()
    var hasil: Result<T>? = null
    javax.swing.SwingUtilities.invokeAndWait { hasil = runCatching(aksi) }
    return hasil!!.getOrThrow()
}
