/*
 * Exercises cloud mode against a local cloud stub, backed by a temporary directory, and an account
 * stub, each on its own free port. Each test points the session at the stub by setting
 * operationMode to CLOUD_VPS and urlManual. It writes data either into the local tenant database
 * or straight into the stub's per-tenant database from dbTenant, then runs a sync round with
 * BackgroundSyncManager.triggerImmediateSyncAndWait and compares both sides. SessionManager, the
 * repository switcher and MonitorServer are shared by the whole test process, so every finally
 * block stops both stubs, clears MonitorServer and returns the session to STAND_ALONE with an
 * empty URL.
 */
package snr.keikopos.services

import snr.keikopos.kolom
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import java.net.ServerSocket
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.folderData
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.tenant.HasilPindahTenant
import snr.keikopos.feature.tenant.PindahTenant
import snr.keikopos.feature.tools.KelolaDatabaseScreen
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.models.BarangModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.JualRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.shared.repository.StockOpnameRepository
import snr.keikopos.shared.repository.SyncRepository
import snr.keikopos.tenantBaru
import stubs.akun.AkunStubServer
import stubs.cloud.CloudStubServer

class CloudSyncTest {
    /**
     * Binds a socket to port 0 so the system picks an unused port, then closes it and returns the
     * number for a stub server to bind.
     */
    private fun portBebas() = ServerSocket(0).use { it.localPort }

    @Test
    fun inCloudModeLocalWorkReachesTheCloudAndTheCloudsChangesComeBack() = runBlocking {
        // The account stub is started first and handed to the cloud stub, which exposes it as
        // cloud.akun so finally can stop it too.
        val cloud = CloudStubServer(portBebas(), Files.createTempDirectory("cloud-stub").toFile(), AkunStubServer(portBebas()).start()).start()
        try {
            val email = tenantBaru()
            SessionManager.getInstance().apply {
                operationMode = "CLOUD_VPS"
                urlManual = "http://127.0.0.1:${cloud.port}"
                muEmail = email
            }
            // Installed only after the session holds the cloud mode and stub URL; finally undoes
            // it with resetSwitcher.
            RepositoryHelper.setSwitcher(RepositoryHelper.bangunSwitcherSesi())
            val db = DatabaseHelper.database
            LokasiRepository(db).saveLokasi(LokasiModel("", "TK", "Toko"))
            BarangRepository(db).saveBarang(BarangModel("B-KOPI", "KOPI", "Kopi Bubuk", satuan = "PCS", hpp = 1000.0, harga = 1500.0))
            BarangRepository(db).updateStockAwal("KOPI", "TK", 10.0)
            // An opname of KOPI at TK counting 8 against 10 in stock: difference −2, valued at −2
            // × 1000 hpp = −2000.
            StockOpnameRepository(db).saveTransaction(
                StockOpnameModel("OP-1", "OPN-001", "2026-12-14 10:00:00", "KOPI", "Kopi Bubuk", "TK", 10.0, 8.0, -2.0, 1000.0, -2000.0)
            )
            // Before any sync round the opname is queued as unsynced.
            assertTrue(SyncRepository(db).getAllUnsyncedTransactions().any { it.type == "StockOpname" })

            BackgroundSyncManager.triggerImmediateSyncAndWait()
            assertEquals(true, BackgroundSyncManager.lastSyncResult.value?.success, BackgroundSyncManager.lastSyncResult.value?.message)
            // A successful round empties the local unsynced queue.
            assertEquals(emptyList(), SyncRepository(db).getAllUnsyncedTransactions())
            val awan = cloud.dbTenant(email)
            // The cloud copy shows 8, the opening 10 plus the −2 difference, so both the opening
            // stock and the opname arrived.
            assertEquals(8.0, BarangRepository(awan).getVBarangByKodeAndLokasi("KOPI", "TK")?.stok)
            assertEquals("OPN-001", awan.stockOpnameDao().selectById("OP-1")?.noTrx)

            // Perubahan dari perangkat lain di awan sampai ke terminal ini pada putaran berikutnya.
            BarangRepository(awan).saveBarang(BarangModel("B-GULA", "GULA", "Gula Pasir", satuan = "KG", hpp = 500.0, harga = 700.0))
            // Nothing was saved locally since the queue emptied, so GULA can only appear locally
            // by pulling the cloud's change.
            BackgroundSyncManager.triggerImmediateSyncAndWait()
            assertEquals("Gula Pasir", BarangRepository(db).getBarangByKode("GULA")?.nama)
        } finally {
            cloud.stop()
            cloud.akun.stop()
            RepositoryHelper.resetSwitcher()
            snr.keikopos.server.monitor.MonitorServer.kosongkan()
            SessionManager.getInstance().apply {
                operationMode = "STAND_ALONE"
                urlManual = ""
            }
        }
    }

    @Test
    fun afterATenantSwitchIntoACloudTenantItsWorkReachesThatCloud() = runBlocking {
        val cloud = CloudStubServer(portBebas(), Files.createTempDirectory("cloud-stub").toFile(), AkunStubServer(portBebas()).start()).start()
        try {
            val awan = tenantBaru()
            SessionManager.getInstance().apply {
                operationMode = "CLOUD_VPS"
                urlManual = "http://127.0.0.1:${cloud.port}"
                muEmail = awan
                jwtToken = "sesi-$awan"
            }
            // TK is saved while awan's own database is open, before a second tenant is opened.
            LokasiRepository(DatabaseHelper.database).saveLokasi(LokasiModel("", "TK", "Toko"))
            // A stand-alone tenant is open and its switcher in use when the status bar switches.
            tenantBaru()
            // The value is discarded; only reading it matters, so a switcher is already in use
            // when pindahKe runs.
            RepositoryHelper.switcher
            assertTrue(PindahTenant.pindahKe(awan) is HasilPindahTenant.Sukses)
            // The test expects DatabaseHelper.database to be awan's database after the switch, and
            // the next round to send GD to that cloud tenant.
            LokasiRepository(DatabaseHelper.database).saveLokasi(LokasiModel("", "GD", "Gudang"))
            BackgroundSyncManager.triggerImmediateSyncAndWait()
            assertEquals("Gudang", LokasiRepository(cloud.dbTenant(awan)).getLokasiByKode("GD")?.nama)
        } finally {
            // Only this test stops the background sync manager and waits for it before the stubs
            // go down.
            BackgroundSyncManager.stopDanTunggu()
            cloud.stop()
            cloud.akun.stop()
            RepositoryHelper.resetSwitcher()
            snr.keikopos.server.monitor.MonitorServer.kosongkan()
            SessionManager.getInstance().apply {
                operationMode = "STAND_ALONE"
                urlManual = ""
            }
            // The switch recorded the cloud tenant as the one a start opens; later start tests expect none.
            java.sql.DriverManager.getConnection("jdbc:sqlite:" + java.io.File(folderData(), "settings.db").absolutePath).use { c ->
                c.prepareStatement("DELETE FROM app_setting WHERE tenant = ? AND kunci = ?").use { st ->
                    st.setString(1, "")
                    st.setString(2, "tenant_aktif")
                    st.executeUpdate()
                }
            }
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun aSaleMadeWhileTheCloudIsDownWaitsAsPendingAndReachesTheCloudWhenItIsBack() = runComposeUiTest {
        val cloud = CloudStubServer(portBebas(), Files.createTempDirectory("cloud-stub").toFile(), AkunStubServer(portBebas()).start()).start()
        try {
            val email = tenantBaru()
            SessionManager.getInstance().apply {
                operationMode = "CLOUD_VPS"
                urlManual = "http://127.0.0.1:${cloud.port}"
                muEmail = email
                // Sales are made at TK, where the opening stock was set; printerName gets a fresh
                // temporary directory, and both are cleared in finally.
                lokasi = "TK"
                printerName = Files.createTempDirectory("struk-awan").toFile().path
            }
            RepositoryHelper.setSwitcher(RepositoryHelper.bangunSwitcherSesi())
            val db = DatabaseHelper.database
            runBlocking {
                LokasiRepository(db).saveLokasi(LokasiModel("", "TK", "Toko"))
                BarangRepository(db).saveBarang(BarangModel("B-KOPI", "KOPI", "Kopi Bubuk", satuan = "PCS", hpp = 1000.0, harga = 1500.0))
                BarangRepository(db).updateStockAwal("KOPI", "TK", 10.0)
                // The first round runs while the stub is up, so the cloud already holds TK, KOPI
                // and its opening stock of 10.
                BackgroundSyncManager.triggerImmediateSyncAndWait()
            }
            // From here the stub is down, so the sale below can only be stored locally.
            cloud.stop()

            setContent { PenjualanScreen(onBack = {}) }
            // Waits for a PJ- text on the sales screen before typing into it.
            tunggu("PJ-")
            kolom("Scan Barcode / Cari (F5)").performTextReplacement("KOPI")
            // The IME action on the scan field submits the typed code; with no quantity typed, the
            // line reads 1 PCS.
            onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
            tunggu("Kopi Bubuk  1 PCS")
            // 2000 is tendered against a 1 × 1500 total.
            kolom("Bayar Tunai (F12)").performTextReplacement("2000")
            onNodeWithText("SIMPAN & CETAK").performClick()
            tunggu("tersimpan")
            // single() also asserts that exactly one sale exists across the whole date range.
            val nota = runBlocking { JualRepository(db).getHistory("2000-01-01", "2999-12-31", false) }.single()

            runBlocking { BackgroundSyncManager.triggerImmediateSyncAndWait() }
            // With the stub down the round reports failure, and the JualHead stays queued.
            assertEquals(false, BackgroundSyncManager.lastSyncResult.value?.success)
            assertTrue(runBlocking { SyncRepository(db).getAllUnsyncedTransactions() }.any { it.type == "JualHead" })

            // The same stub object is restarted on the port the session URL names.
            cloud.start()
            runBlocking { BackgroundSyncManager.triggerImmediateSyncAndWait() }
            assertEquals(true, BackgroundSyncManager.lastSyncResult.value?.success, BackgroundSyncManager.lastSyncResult.value?.message)
            assertEquals(emptyList(), runBlocking { SyncRepository(db).getAllUnsyncedTransactions() })
            runBlocking {
                // Total 1500 = 1 × 1500, and cloud stock 9 = 10 − 1.
                assertEquals(1500.0, JualRepository(cloud.dbTenant(email)).getHead(nota.noTrx)?.total)
                assertEquals(9.0, BarangRepository(cloud.dbTenant(email)).getVBarangByKodeAndLokasi("KOPI", "TK")?.stok)
            }
        } finally {
            cloud.stop()
            cloud.akun.stop()
            RepositoryHelper.resetSwitcher()
            snr.keikopos.server.monitor.MonitorServer.kosongkan()
            SessionManager.getInstance().apply {
                operationMode = "STAND_ALONE"
                urlManual = ""
                lokasi = ""
                printerName = ""
            }
        }
    }

    @Test
    fun aTenantThatIsNotOnThisDeviceIsDownloadedWholeFromTheCloud() = runBlocking {
        val cloud = CloudStubServer(portBebas(), Files.createTempDirectory("cloud-stub").toFile(), AkunStubServer(portBebas()).start()).start()
        try {
            // A fresh local tenant is opened; muEmail is not set in this test.
            tenantBaru()
            SessionManager.getInstance().apply {
                operationMode = "CLOUD_VPS"
                urlManual = "http://127.0.0.1:${cloud.port}"
            }
            // nanoTime keeps the email unique, so this tenant exists only in the cloud stub.
            val lain = "cabang-${System.nanoTime()}@toko.test"
            BarangRepository(cloud.dbTenant(lain)).saveBarang(BarangModel("B-TEH", "TEH", "Teh Celup", satuan = "BOX", hpp = 800.0, harga = 1200.0))

            // The test treats a null result as a successful download.
            assertEquals(null, snr.keikopos.feature.tenant.unduhDataTenant(lain))
            // Opening the downloaded tenant makes DatabaseHelper.database its database, so TEH can
            // only have come from the cloud.
            DatabaseHelper.openFor(lain)
            assertEquals("Teh Celup", BarangRepository(DatabaseHelper.database).getBarangByKode("TEH")?.nama)
        } finally {
            cloud.stop()
            cloud.akun.stop()
            snr.keikopos.server.monitor.MonitorServer.kosongkan()
            SessionManager.getInstance().apply {
                operationMode = "STAND_ALONE"
                urlManual = ""
            }
        }
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun sendingTheDatabaseFromKelolaDatabaseReplacesTheTenantsDataInTheCloud() = runComposeUiTest {
        val cloud = CloudStubServer(portBebas(), Files.createTempDirectory("cloud-stub").toFile(), AkunStubServer(portBebas()).start()).start()
        try {
            val email = tenantBaru()
            SessionManager.getInstance().apply {
                operationMode = "CLOUD_VPS"
                urlManual = "http://127.0.0.1:${cloud.port}"
                muEmail = email
            }
            runBlocking {
                // TEH exists only in the cloud and KOPI only locally, so the outcome shows whether
                // sending merges or replaces.
                BarangRepository(cloud.dbTenant(email)).saveBarang(BarangModel("B-TEH", "TEH", "Teh Celup", satuan = "BOX", hpp = 800.0, harga = 1200.0))
                BarangRepository(DatabaseHelper.database).saveBarang(BarangModel("B-KOPI", "KOPI", "Kopi Bubuk", satuan = "PCS", hpp = 1000.0, harga = 1500.0))
            }
            setContent { KelolaDatabaseScreen(onBackClick = {}) }
            onNodeWithText("Kirim ke Server").performClick()
            // The first click opens a dialog; this Kirim is chosen by its dialog ancestor so it is
            // the dialog's button and not other Kirim text.
            onNode(hasText("Kirim") and hasAnyAncestor(isDialog())).performClick()
            // Waits up to 30 seconds for a node containing that message before the cloud is
            // checked.
            waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("DB lokal terkirim ke server", substring = true)).fetchSemanticsNodes().isNotEmpty() }
            runBlocking {
                val awan = BarangRepository(cloud.dbTenant(email))
                // KOPI present and TEH gone means the cloud tenant's data was replaced by the
                // local database, not merged.
                assertEquals("Kopi Bubuk" to null, awan.getBarangByKode("KOPI")?.nama to awan.getBarangByKode("TEH"))
            }
        } finally {
            cloud.stop()
            cloud.akun.stop()
            snr.keikopos.server.monitor.MonitorServer.kosongkan()
            SessionManager.getInstance().apply {
                operationMode = "STAND_ALONE"
                urlManual = ""
            }
        }
    }
}
