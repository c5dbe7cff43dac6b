/*
 * Runs a LAN host and client in one process against a fresh tenant. siapkan seeds a separate host
 * database file, serves it through the program's server module on Netty at a free loopback port
 * and installs a LOCAL_LAN switcher aimed at it, so each test calls it first. Tests then drive the
 * client through sync rounds or the sales, pending and force-sync screens. They stop and restart
 * the host with matikanHost and nyalakanHost to simulate an outage, and read the host's rows
 * straight from hostDb. tutup runs after each test to stop the host and clear the shared switcher,
 * MonitorServer and session fields.
 */
package snr.keikopos.services

import snr.keikopos.kolom
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import io.ktor.client.request.get
import io.ktor.client.statement.bodyAsText
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.netty.Netty
import java.io.File
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.shared.repository.JualRepository
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.getDatabaseBuilder
import snr.keikopos.feature.sync.TransaksiPendingScreen
import snr.keikopos.models.BarangModel
import snr.keikopos.models.HakAksesModel
import snr.keikopos.models.UsersModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.server.module
import snr.keikopos.server.monitor.MonitorServer
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.HakAksesRepository
import snr.keikopos.shared.repository.UserRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.OperationMode
import snr.keikopos.shared.repository.RegisterRequest
import snr.keikopos.shared.repository.RemoteAuthRepository
import snr.keikopos.shared.repository.RepositorySwitcher
import snr.keikopos.shared.repository.StockOpnameRepository
import snr.keikopos.stubAkun
import snr.keikopos.tenantBaru

/**
 * Host LAN dan klien di satu mesin: host = DB tenant sendiri di balik server modul program (port
 * bebas di loopback), klien = DB tenant program ini dengan switcher mode LOCAL_LAN ke host itu.
 */
@OptIn(ExperimentalTestApi::class)
class LanSyncTest {
    /**
     * Picked once when the instance is built and reused by every host restart, so the client's
     * URLs stay valid across matikanHost and nyalakanHost.
     */
    private val port = ServerSocket(0).use { it.localPort }
    private val root = "http://127.0.0.1:$port"
    private lateinit var email: String
    private lateinit var hostDb: KeikoDatabase
    private var server: EmbeddedServer<*, *>? = null

    private fun nyalakanHost() {
        // The module gets hostDb only when the requested tenant is the test's email; any other
        // tenant gets null.
        server = embeddedServer(Netty, port = port, host = "127.0.0.1") { module(dbTenant = { t -> hostDb.takeIf { t == email } }) }
            .start(wait = false)
    }

    private fun matikanHost() {
        // Ktor's stop with a 100 ms grace period and a 500 ms timeout; clearing server makes a
        // repeated call do nothing.
        server?.stop(100, 500)
        server = null
    }

    /** Host dengan lokasi TK dan barang KOPI (stok 10); klien kosong dengan switcher LAN ke host. */
    private fun siapkan() = runBlocking {
        email = tenantBaru()
        // The host database lives in its own temporary file, apart from the client's
        // DatabaseHelper.database.
        hostDb = getDatabaseBuilder(File(Files.createTempDirectory("host-lan").toFile(), "host.db").path).build()
        LokasiRepository(hostDb).saveLokasi(LokasiModel("", "TK", "Toko"))
        BarangRepository(hostDb).saveBarang(BarangModel("B-KOPI", "KOPI", "Kopi Bubuk", satuan = "PCS", hpp = 1000.0, harga = 1500.0))
        BarangRepository(hostDb).updateStockAwal("KOPI", "TK", 10.0)
        // The host starts only after its data is seeded, and the switcher is installed last, so
        // the client points at a running host.
        nyalakanHost()
        RepositoryHelper.setSwitcher(RepositorySwitcher(OperationMode.LOCAL_LAN, RepositoryHelper.defaultHttpClient, urlTenantDiRoot(root, email), root))
    }

    @AfterTest
    fun tutup() {
        matikanHost()
        RepositoryHelper.resetSwitcher()
        MonitorServer.kosongkan()
        SessionManager.getInstance().apply {
            lokasi = ""
            printerName = ""
        }
    }

    @Test
    fun aLanClientLogsInThroughTheHostAndSeesTheHostsProducts() = runBlocking {
        siapkan()
        // akun.kodeTerakhir supplies the code passed to verifikasiOtpDaftar below.
        val akun = stubAkun()
        try {
            // Login master klien lewat host: host meneruskan ke layanan akun (awan).
            val auth = RemoteAuthRepository(RepositoryHelper.defaultHttpClient, root)
            // Registration runs in order: send the code, verify it for a ticket, register with
            // that ticket, then log in with the same password.
            auth.kirimOtpDaftar(email, null)
            val tiket = auth.verifikasiOtpDaftar(email, akun.kodeTerakhir(email)!!).tiket!!
            auth.registerWithOtp(RegisterRequest(tiket, email, "Ani", "rahasia1", "BASIC", "RETAIL", "Toko Ani"))
            val login = auth.loginMaster(email, "rahasia1")
            assertTrue(login.success && login.user!!.uid.isNotBlank())
            assertNull(login.user!!.licenseToken, "the licence stays with the account service")

            // The first round pulls the host's master data into the empty client.
            BackgroundSyncManager.triggerImmediateSyncAndWait()
            assertEquals(true, BackgroundSyncManager.lastSyncResult.value?.success, BackgroundSyncManager.lastSyncResult.value?.message)
            val kopi = BarangRepository(DatabaseHelper.database).getVBarangByKodeAndLokasi("KOPI", "TK")
            assertEquals("Kopi Bubuk" to 10.0, kopi?.nama to kopi?.stok)
            // MonitorServer holds the requests the host served; the client's Barang pull must
            // appear with status 200.
            assertTrue(MonitorServer.salinan().any { it.judul == "GET /$email/sync/Barang" && it.statusHttp == 200 })
            // Reads the host's book stock for KOPI directly over HTTP; the body is the plain
            // number 10.0.
            assertEquals("10.0", RepositoryHelper.defaultHttpClient.get("$root/$email/api/Stock/Buku/KOPI").bodyAsText())
        } finally {
            akun.stop()
        }
    }

    @Test
    fun aStockCountMadeWhileTheHostIsDownWaitsInThePendingListAndSyncsWhenItIsBack() = runComposeUiTest {
        siapkan()
        // Pulls TK and KOPI while the host is up, so the opname below refers to rows the client
        // already has.
        runBlocking { BackgroundSyncManager.triggerImmediateSyncAndWait() }
        matikanHost()
        runBlocking {
            // Counted 8 against 10: difference −2, value −2 × 1000 = −2000.
            StockOpnameRepository(DatabaseHelper.database).saveTransaction(
                StockOpnameModel("OP-1", "OPN-001", "2026-12-14 10:00:00", "KOPI", "Kopi Bubuk", "TK", 10.0, 8.0, -2.0, 1000.0, -2000.0)
            )
        }
        setContent { TransaksiPendingScreen(onClose = {}) }
        // Waits up to 30 seconds for the pending screen to list the StockOpname entry.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("StockOpname")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Kirim Sekarang").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Gagal kirim", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // After the failed send the entry is still listed.
        onNodeWithText("StockOpname").assertExists()

        // Restarting on the same port lets the unchanged switcher reach the host again.
        nyalakanHost()
        onNodeWithText("Kirim Sekarang").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Semua transaksi sudah terkirim ke server.")).fetchSemanticsNodes().isNotEmpty() }
        runBlocking {
            // Both the opname row and the host's stock view show 8, which is 10 minus 2.
            assertEquals(8.0, hostDb.stockOpnameDao().selectById("OP-1")?.sekarang)
            assertEquals(8.0, BarangRepository(hostDb).getVBarangByKodeAndLokasi("KOPI", "TK")?.stok)
        }
    }

    @Test
    fun aSaleMadeOnTheClientLandsInTheHostsDatabase() = runComposeUiTest {
        siapkan()
        runBlocking { BackgroundSyncManager.triggerImmediateSyncAndWait() }
        SessionManager.getInstance().apply {
            lokasi = "TK"
            printerName = Files.createTempDirectory("struk-klien").toFile().path
        }
        setContent { PenjualanScreen(onBack = {}) }
        tunggu("PJ-")
        // Quantity 2 is typed before the scan, so the scanned line reads 2 PCS.
        kolom("Jumlah").performTextReplacement("2")
        kolom("Scan Barcode / Cari (F5)").performTextReplacement("KOPI")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("Kopi Bubuk  2 PCS")
        // 5000 is tendered against 2 × 1500 = 3000.
        kolom("Bayar Tunai (F12)").performTextReplacement("5000")
        onNodeWithText("SIMPAN & CETAK").performClick()
        tunggu("tersimpan")
        val nota = runBlocking { JualRepository(DatabaseHelper.database).getHistory("2000-01-01", "2999-12-31", false) }.single()

        runBlocking { BackgroundSyncManager.triggerImmediateSyncAndWait() }
        assertEquals(true, BackgroundSyncManager.lastSyncResult.value?.success, BackgroundSyncManager.lastSyncResult.value?.message)
        runBlocking {
            // Total 3000 = 2 × 1500, and host stock 8 = 10 − 2.
            assertEquals(3000.0, JualRepository(hostDb).getHead(nota.noTrx)?.total)
            assertEquals(8.0, BarangRepository(hostDb).getVBarangByKodeAndLokasi("KOPI", "TK")?.stok)
        }
        // The sale reached the host as a POST to the JualHead sync route, answered with 200.
        assertTrue(MonitorServer.salinan().any { it.judul == "POST /$email/sync/JualHead" && it.statusHttp == 200 })
    }

    @Test
    fun aSaleMadeWhileTheHostIsDownWaitsInThePendingListAndLandsWhenItIsBack() = runComposeUiTest {
        siapkan()
        runBlocking { BackgroundSyncManager.triggerImmediateSyncAndWait() }
        matikanHost()
        SessionManager.getInstance().apply {
            lokasi = "TK"
            printerName = Files.createTempDirectory("struk-klien").toFile().path
        }
        // One setContent shows the sales screen first; flipping this state swaps in the pending
        // screen without calling setContent again.
        val layarPending = androidx.compose.runtime.mutableStateOf(false)
        setContent { if (layarPending.value) TransaksiPendingScreen(onClose = {}) else PenjualanScreen(onBack = {}) }
        tunggu("PJ-")
        kolom("Scan Barcode / Cari (F5)").performTextReplacement("KOPI")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("Kopi Bubuk  1 PCS")
        kolom("Bayar Tunai (F12)").performTextReplacement("2000")
        onNodeWithText("SIMPAN & CETAK").performClick()
        tunggu("tersimpan")
        val nota = runBlocking { JualRepository(DatabaseHelper.database).getHistory("2000-01-01", "2999-12-31", false) }.single()

        layarPending.value = true
        // The unsent sale is listed as JualHead.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("JualHead")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Kirim Sekarang").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Gagal kirim", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The failed send left the host without this sale.
        assertNull(runBlocking { JualRepository(hostDb).getHead(nota.noTrx) })

        nyalakanHost()
        onNodeWithText("Kirim Sekarang").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Semua transaksi sudah terkirim ke server.")).fetchSemanticsNodes().isNotEmpty() }
        runBlocking {
            // Total 1500 = 1 × 1500, and host stock 9 = 10 − 1.
            assertEquals(1500.0, JualRepository(hostDb).getHead(nota.noTrx)?.total)
            assertEquals(9.0, BarangRepository(hostDb).getVBarangByKodeAndLokasi("KOPI", "TK")?.stok)
        }
    }

    @Test
    fun forceDownloadingMasterDataReplacesLocalChangesWithTheHostsRows() = runComposeUiTest {
        siapkan()
        runBlocking {
            BackgroundSyncManager.triggerImmediateSyncAndWait()
            val kopi = BarangRepository(DatabaseHelper.database).getBarangByKode("KOPI")!!
            // After syncing, KOPI is renamed only in the client database.
            BarangRepository(DatabaseHelper.database).saveBarang(kopi.copy(nama = "Kopi Lokal"))
        }
        setContent { snr.keikopos.feature.tools.ForceSyncChoicesScreen(onBack = {}) }
        // Index 1 picks the second Download Sekarang button; the confirmation and message that
        // follow belong to the master download.
        onAllNodes(hasText("Download Sekarang"))[1].performClick()
        // Confirms overwriting local master data with the host's.
        onNodeWithText("Timpa Master Lokal").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Download Master selesai", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // The host's name is back, so the local rename was overwritten rather than sent.
        assertEquals("Kopi Bubuk", runBlocking { BarangRepository(DatabaseHelper.database).getBarangByKode("KOPI")?.nama })
    }

    @Test
    fun whenTheHostAndAClientEditTheSameProductTheLaterEditWinsOnBothSides() = runBlocking {
        siapkan()
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        val klien = BarangRepository(DatabaseHelper.database)
        klien.saveBarang(klien.getBarangByKode("KOPI")!!.copy(nama = "Kopi Klien"))
        // A 5 ms pause puts the host's save after the client's, so the host's edit is the later
        // one.
        Thread.sleep(5)
        val host = BarangRepository(hostDb)
        host.saveBarang(host.getBarangByKode("KOPI")!!.copy(nama = "Kopi Host"))
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        // The host's later edit wins on both sides, even though the client's change had not yet
        // been sent.
        assertEquals("Kopi Host" to "Kopi Host", klien.getBarangByKode("KOPI")?.nama to host.getBarangByKode("KOPI")?.nama)

        // Now the client's edit is the later one, and the next round carries it to the host.
        klien.saveBarang(klien.getBarangByKode("KOPI")!!.copy(nama = "Kopi Klien Lagi"))
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        assertEquals("Kopi Klien Lagi", host.getBarangByKode("KOPI")?.nama)
    }

    @Test
    fun aLevelAndAUserSavedOnTheClientDoNotHideTheHostsOlderOnesFromTheNextSync() = runBlocking {
        siapkan()
        // The GUDANG level and user ani are written straight into hostDb, before the client's
        // saves.
        HakAksesRepository(hostDb.hakAksesDao()).saveHakAkses(HakAksesModel("HA-GUDANG", "GUDANG"))
        UserRepository(hostDb.userDao()).saveUser(UsersModel("U-ANI", "ani", "Ani", "rahasia1", "GUDANG"))
        Thread.sleep(5)
        // The client's own level and user are saved through the switcher's repositories, a few
        // milliseconds later.
        val klien = RepositoryHelper.switcher
        klien.hakAksesRepository.saveHakAkses(HakAksesModel("HA-KASIR", "KASIR"))
        klien.userRepository.saveUser(UsersModel("U-BUDI", "budi", "Budi", "rahasia2", "KASIR"))
        BackgroundSyncManager.triggerImmediateSyncAndWait()
        // After one round the client holds both the host's older rows and its own newer ones.
        assertTrue(klien.hakAksesRepository.getAllHakAkses().map { it.level }.containsAll(listOf("GUDANG", "KASIR")))
        assertTrue(klien.userRepository.getActiveUsers().map { it.userId }.containsAll(listOf("ani", "budi")))
    }
}
