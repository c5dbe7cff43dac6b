/*
 * Checks the Transaksi section of the main window: which entries appear for a role, how an entry
 * opens as a document tab and goes back to the menu, and how MenuRequest opens an entry from
 * elsewhere. Each test logs a user in through masuk, sets the navigation item, shows MainScreen
 * and then waits on visible texts with tunggu. DocTabs is reset in masuk and again at the end of
 * each test, so open tabs never cross between tests.
 */
package snr.keikopos.feature.sections

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.printToString
import snr.keikopos.runDesktopComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import kotlin.test.Test
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.AppState
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

/** Bagian Transaksi jendela utama: entri menurut hak akses, buka/tutup, permintaan menu dari luar. */
@OptIn(ExperimentalTestApi::class)
class TransaksiSectionTest {

    /**
     * Waits up to 30 seconds for any node with the given text. On a timeout it prints the whole
     * semantics tree before rethrowing, so a failing run shows what was on screen.
     */
    private fun ComposeUiTest.tunggu(teks: String) = try {
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(teks)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println(onAllNodes(isRoot()).printToString()); throw e }

    private fun masuk(level: String, hak: String? = null) {
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        // When hak is given, the role's access list is stored as a JSON array of keys before the
        // login saves a user of that level. Admin is called without one.
        if (hak != null) runBlocking { DatabaseHelper.database.hakAksesDao().upsert(HakAksesEntity(level, level, hak)) }
        SessionManager.getInstance().simpanLoginKasir(UserEntity("U1", "U1", "user1", "rahasia", level), "rahasia", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        DocTabs.reset()
    }

    @Test
    fun theMenuShowsTheEntriesAnEntryOpensAsATabAndBackReturnsToTheMenu() = runDesktopComposeUiTest(1280, 800) {
        masuk("Admin")
        AppState.setSelectedNavigationItem(NavigationItem.Transaksi)
        setContent { Navigator(MainScreen()) }
        for (entri in listOf("Pencatatan penerimaan kas.", "Pesanan pelanggan (SO).", "Hutang ke supplier.", "Jurnal manual (double-entry).", "Kewajiban masa + setoran pajak.")) {
            tunggu(entri)
        }
        onNodeWithText("Pencatatan penerimaan kas.").performClick()
        tunggu("Riwayat")
        onNodeWithContentDescription("Kembali").performClick()
        tunggu("Pencatatan penerimaan kas.")
        // Going back must close the document tab, not merely hide it.
        assertTrue(DocTabs.openTabs.isEmpty())
        // Menutup tab dokumen juga kembali ke menu.
        onNodeWithText("Hutang ke supplier.").performClick()
        tunggu("Bayar hutang ke supplier")
        onNodeWithContentDescription("Tutup tab").performClick()
        tunggu("Hutang ke supplier.")
        // Closing the tab with its own button must also leave no open tabs.
        assertTrue(DocTabs.openTabs.isEmpty())
        DocTabs.reset()
    }

    @Test
    fun aRoleSeesOnlyTheEntriesItMayOpenAndAMenuRequestOpensItsEntry() = runDesktopComposeUiTest(1280, 800) {
        // The Kasir role may open only KasMasuk and Penjualan, so exactly those two entries should
        // appear in the menu.
        masuk("Kasir", "[\"KasMasuk\",\"Penjualan\"]")
        AppState.setSelectedNavigationItem(NavigationItem.Home)
        setContent { Navigator(MainScreen()) }
        // Waiting for the Transaksi label ensures MainScreen has composed before the request is
        // sent.
        tunggu("Transaksi")
        // The request names the entry by its label "Kas Masuk", yet the single tab it opens must
        // carry the key "KasMasuk".
        runOnIdle { MenuRequest.open(NavigationItem.Transaksi, "Kas Masuk") }
        tunggu("Riwayat")
        assertTrue(DocTabs.openTabs.single().key == "KasMasuk")
        onNodeWithContentDescription("Kembali").performClick()
        tunggu("Pencatatan penerimaan kas.")
        tunggu("Jual barang ke pelanggan.")
        // Entries outside the access list must not be rendered at all.
        for (tersembunyi in listOf("Pencatatan pengeluaran kas.", "Terima barang supplier.", "Hutang ke supplier.", "Sesuaikan stok fisik.")) {
            onNodeWithText(tersembunyi).assertDoesNotExist()
        }
        DocTabs.reset()
    }
}
