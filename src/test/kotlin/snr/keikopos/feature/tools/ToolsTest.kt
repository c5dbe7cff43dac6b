/*
 * Tests the Tools screens: settings saved and read back by new windows, backup and restore,
 * reindex and the data-folder check, the stock recount, the activity and error logs, and which
 * tools ToolsSection shows for a user level. Most tests start a tenant with kasir1 through
 * tenantDenganKasir, compose one screen and wait for its message with the local tunggu. Two tests
 * call functions directly without a UI: periksaFolderData on a hand-built folder description, and
 * the AksiLog and AppErrorLog objects. The PPOB test runs a stub server on a free port and stops
 * it in finally.
 */
package snr.keikopos.feature.tools

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runComposeUiTest
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.AppSettingKeys
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.db.maintenance.BerkasData
import snr.keikopos.db.maintenance.IsiFolderData
import snr.keikopos.db.maintenance.TingkatTemuan
import snr.keikopos.db.maintenance.daftarCadangan
import snr.keikopos.db.maintenance.periksaFolderData
import snr.keikopos.feature.sections.ToolsSection
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.feature.transaksi.penjualan.PenjualanViewModel
import snr.keikopos.feature.transaksi.transfer_stock.TransferStockViewModel
import snr.keikopos.kolom
import snr.keikopos.feature.transaksi.stokDi
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.shared.repository.StockOpnameRepository
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.shared.repository.AksiLog
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class ToolsTest {
    private fun tenantDenganKasir(): String = tenantBaru().also {
        sesiDiBalikLisensi(it)
        isiKasir("kasir1" to "rahasia")
    }

    /**
     * Polls for up to 30 seconds until some node contains teks as a substring, so partial messages
     * such as "Backup tersimpan" match.
     */
    private fun androidx.compose.ui.test.ComposeUiTest.tunggu(teks: String) =
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(teks, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun aSettingSavedInSettingsIsReadBackFromTheSettingsStore() = runComposeUiTest {
        tenantDenganKasir()
        setContent { SettingScreen().ContentWithBack {} }
        onNodeWithText("Nama Toko").performTextReplacement("Toko Sumber Rejeki")
        onNodeWithText("Simpan").performClick()
        tunggu("Pengaturan disimpan.")
        // A new service reads settings.db again, as the next start does.
        assertEquals("Toko Sumber Rejeki", AppSettingService().getItem(AppSettingKeys.STORE_NAME))
    }

    @Test
    fun theLocationSalesInputAndPpobSettingsSavedInSettingsAreWhatNewWindowsAndThePriceLoadUse() = runComposeUiTest {
        tenantDenganKasir()
        isiStokAwal()
        // A free port is found by binding port 0 and closing the socket again; the stub is started
        // with the same account number and key typed into the settings further down.
        val port = java.net.ServerSocket(0).use { it.localPort }
        val penyedia = stubs.ppob.PpobStubServer(port, "081200000000", "kunci-uji").start()
        // The client's URL setting points at the stub, so loading prices never leaves the machine.
        AppSettingService().setItem(snr.keikopos.shared.network.IAKApiClient.KUNCI_URL, "http://127.0.0.1:$port")
        // finally stops the stub even when an assertion fails.
        try {
            setContent { SettingScreen().ContentWithBack {} }
            tunggu("Qty otomatis")
            // hasClickAction picks the location dropdown rather than a plain "Lokasi" label.
            onNode(hasText("Lokasi") and hasClickAction()).performScrollTo().performClick()
            tunggu("GD - Gudang")
            onNodeWithText("GD - Gudang").performClick()
            // Each switch sits on its label's row.
            listOf("Qty otomatis", "Harga manual").forEach { label ->
                val y = onNode(hasText(label, substring = true)).performScrollTo().fetchSemanticsNode().boundsInRoot.center.y
                val sakelar = onAllNodes(isToggleable()).fetchSemanticsNodes()
                // The switch whose centre is nearest in y is clicked; for a label at y 300 and
                // switches at 120, 310 and 500, the one at 310 is chosen.
                onAllNodes(isToggleable())[sakelar.indices.minBy { kotlin.math.abs(sakelar[it].boundsInRoot.center.y - y) }].performClick()
            }
            kolom("Nomor Akun PPOB").performTextReplacement("081200000000")
            kolom("API Key PPOB").performTextReplacement("kunci-uji")
            // "1.500" uses dot grouping, so the surcharge is 1500.
            kolom("Tambahan Pulsa").performTextReplacement("1.500")
            onNodeWithText("Simpan").performClick()
            tunggu("Pengaturan disimpan.")
            // New windows read settings.db again, as after the program is opened again.
            val sm = SessionManager.getInstance()
            val jual = PenjualanViewModel(RepositoryHelper.switcher, sm)
            // Waits until noTrx is filled before reading the rest of the state.
            waitUntil(timeoutMillis = 30_000) { jual.state.noTrx.isNotBlank() }
            // After the clicks, the sale window shows location GD with autoQty off and manualPrice
            // on.
            assertEquals(listOf("GD", false, true), listOf(jual.state.selectedLokasi, jual.state.autoQty, jual.state.manualPrice))
            assertEquals("GD", PembelianViewModel(RepositoryHelper.switcher, sm).also { it.muatData() }.state.selectedLokasi)
            val transfer = TransferStockViewModel(RepositoryHelper.switcher, sm)
            // coroutineScope returns only after every coroutine initialize launched in it has
            // finished, so lokasiAsal is set when it is read.
            kotlinx.coroutines.coroutineScope { transfer.initialize(this) }
            assertEquals("GD", transfer.state.value.lokasiAsal)
            // Muat Harga: Telkomsel 10.000 at the provider's 10.200 + 1.500, rounded up to 500.
            jual.syncPpob()
            waitUntil(timeoutMillis = 30_000) { jual.state.ppobInfo == "5 produk dimuat" }
            // 10200 + 1500 = 11700, rounded up to the next 500, gives 12000.
            assertEquals(12_000.0, jual.state.ppobList.single { it.id == "htelkomsel10000" }.harga_modal)
        } finally {
            penyedia.stop()
        }
    }

    @Test
    fun aBackupIsWrittenAndRestored() = runComposeUiTest {
        tenantDenganKasir()
        setContent { KelolaDatabaseScreen(onBackClick = {}) }
        onNodeWithText("Backup Sekarang").performClick()
        tunggu("Backup tersimpan")
        assertEquals(1, daftarCadangan().size)
        // This user is added after the backup, so the restore is expected to remove it.
        runBlocking { DatabaseHelper.database.userDao().upsert(UserEntity("KASIR2", "KASIR2", "kasir2", "x", "Admin")) }
        tunggu("Pulihkan")
        onNodeWithText("Pulihkan").performClick()
        onNode(hasText("Pulihkan") and hasAnyAncestor(isDialog())).performClick()
        tunggu("DB dipulihkan dari")
        val user = runBlocking { DatabaseHelper.database.userDao().getActiveUsers() }.map { it.id }
        // Only KASIR1 remains, proving the database was replaced by the backed-up copy.
        assertEquals(listOf("KASIR1"), user)
    }

    @Test
    fun reindexAndTheFolderCheckReportWhatTheyFound() = runComposeUiTest {
        tenantDenganKasir()
        setContent { KelolaDatabaseScreen(onBackClick = {}) }
        onNodeWithText("Reindex").performClick()
        tunggu("Indeks dibangun ulang")
        onNodeWithText("Periksa").performClick()
        tunggu("Folder data sehat")
    }

    @Test
    fun theStockRecountFindsAWrongStockAndRepairsItFromTheDocuments() = runComposeUiTest {
        tenantDenganKasir()
        isiStokAwal()
        runBlocking {
            val db = DatabaseHelper.database
            StockOpnameRepository(db).saveTransaction(
                StockOpnameModel("OP-1", "OPN-001", "2026-12-14 10:00:00", "KOPI", "Kopi Bubuk", "TK", 10.0, 8.0, -2.0, 1000.0, -2000.0)
            )
            // Stok KOPI rusak (mis. tulisan yang terputus): 5, padahal menurut opname 8.
            db.stockDao().upsert(db.stockDao().selectByKodeLokasi("KOPI", "TK")!!.copy(stok = 5.0))
        }
        setContent { PerbaikiStokScreen(onBack = {}) }
        onNodeWithText("Periksa").performClick()
        tunggu("1 berbeda dari dokumen (belum diperbaiki)")
        onNodeWithText("5 → 8  (opname OPN-001)").assertExists()
        // Periksa only reports; the stock is still 5 until the repair is confirmed.
        assertEquals(mapOf("TK" to 5.0), stokDi("KOPI"))
        onNodeWithText("Hitung Ulang & Perbaiki").performClick()
        onNode(hasText("Perbaiki") and hasAnyAncestor(isDialog())).performClick()
        tunggu("1 berbeda dari dokumen dan diperbaiki")
        assertEquals(mapOf("TK" to 8.0), stokDi("KOPI"))
        // GULA, which the opname does not touch, keeps 20.
        assertEquals(mapOf("TK" to 20.0), stokDi("GULA"))
    }

    @Test
    fun theActivityLogListsTheBackup() = runComposeUiTest {
        tenantDenganKasir()
        // The backup is made without the UI, and the activity log screen must list it.
        runBlocking { backupDatabaseToPath() }
        setContent { LogAktivitasScreen(onBack = {}) }
        tunggu("Backup db")
    }

    @Test
    fun twoLogEntriesKeepTheirOwnTimes() {
        tenantBaru()
        AksiLog.catat("Uji", "Log"); AksiLog.catat("Uji", "Log")
        val setelah = System.currentTimeMillis()
        Thread.sleep(50)
        val waktu = AksiLog.semua().filter { it.aksi == "Uji" }.map { it.waktu }
        // Both entries are logged before setelah is taken and read 50 ms later, so each time must
        // be no later than setelah: stamped when logged, not when read.
        assertTrue(waktu.size == 2 && waktu.all { it <= setelah }, "$waktu > $setelah")
    }

    @Test
    fun theToolsSectionOpensAToolAsADocumentTab() = runComposeUiTest {
        tenantDenganKasir()
        SessionManager.getInstance().apply {
            simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
            runBlocking { refreshLocalData() }
        }
        // ToolsTest has no @AfterTest hook, so the tabs are cleared here before asserting the
        // exact list.
        DocTabs.reset()
        setContent { ToolsSection(SessionManager.getInstance()) }
        onNodeWithText("Settings").assertExists()
        onNodeWithText("Log Aktifitas").assertExists()
        onNodeWithText("Kelola Database").performClick()
        waitForIdle()
        assertEquals(listOf("ToolsKelolaDB"), DocTabs.openTabs.map { it.key })
    }

    @Test
    fun aLevelWithoutTheDatabasePermissionDoesNotSeeKelolaDatabase() = runComposeUiTest {
        tenantDenganKasir()
        // Level Kasir is given a permission list holding only "Setting", and the user logs in with
        // that level.
        runBlocking { DatabaseHelper.database.hakAksesDao().upsert(HakAksesEntity("Kasir", "Kasir", "[\"Setting\"]")) }
        SessionManager.getInstance().apply {
            simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Kasir"), "rahasia", ingat = false)
            runBlocking { refreshLocalData() }
        }
        setContent { ToolsSection(SessionManager.getInstance()) }
        onNodeWithText("Settings").assertExists()
        onNodeWithText("Kelola Database").assertDoesNotExist()
    }

    @Test
    fun theFolderCheckFlagsAnotherTenantsDatabaseLeftoversAndClockDrift() {
        val isi = IsiFolderData(
            folder = "/data",
            folderTenant = "a@toko.test",
            folderTenantAda = true,
            daftarTenant = listOf("a@toko.test", "b@toko.test"),
            berkasTenant = listOf(
                BerkasData("keikopos.db", 4096),
                BerkasData("keikopos.db-wal", 0),
                BerkasData("keikopos.db.bak-1700000000000", 4096),
            ),
        )
        // The last argument is 11 × 60000 ms, the 11 minutes named in the warning.
        val temuan = periksaFolderData(isi, "a@toko.test", "b@toko.test", 11 * 60_000L)
        // The list is compared in order, so findings come back in the order checked rather than
        // sorted by severity; exactly one of the three tenant files counts as leftover, and the
        // second listed tenant counts as one other tenant.
        assertEquals(
            listOf(
                TingkatTemuan.KRITIS to "DB yang terbuka milik tenant lain",
                TingkatTemuan.INFO to "1 berkas sisa penggantian DB",
                TingkatTemuan.PERINGATAN to "Jam perangkat selisih 11 menit dengan server",
                TingkatTemuan.INFO to "1 tenant lain di perangkat ini",
            ),
            temuan.map { it.tingkat to it.judul },
        )
    }

    @Test
    fun aRepeatedErrorIsCountedOnceAndLeavesTheQueueWhenSent() {
        tenantBaru()
        // A message made unique by nanoTime keeps entries from earlier runs out of the match.
        val pesan = "uji ${System.nanoTime()}"
        AppErrorLog.lapor("UI", "uji", pesan, "IllegalStateException")
        AppErrorLog.lapor("UI", "uji", pesan, "IllegalStateException")
        val entri = AppErrorLog.siapKirim().single { it.pesan == pesan }
        // Two reports with the same content collapse into one entry with jumlah 2.
        assertEquals(2, entri.jumlah)
        assertTrue(pesan in AppErrorLog.badanUntukKirim())
        // Marking the entry's fingerprint as sent removes it from siapKirim.
        AppErrorLog.tandaiTerkirim(listOf(entri.fingerprint))
        assertTrue(AppErrorLog.siapKirim().none { it.pesan == pesan })
        // The log is kept in a file under the user's home directory.
        assertTrue(File(System.getProperty("user.home"), ".sollero/error-log.json").exists())
    }
}
