/*
 * UI tests for the report filter. Each test seeds a new tenant with an admin cashier and two
 * purchase notes dated today, then opens one report from the Laporan section inside the main
 * screen. It changes the filter, presses TAMPILKAN and reads the HTML file whose path the screen
 * reports. Seeding runs before content is set so the report can see both notes. The teardown
 * resets the document tabs and the selected navigation item, which are global state that would
 * otherwise carry into the next test.
 */
package snr.keikopos.feature.laporan

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runDesktopComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import java.io.File
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.global.AppState
import snr.keikopos.isiKasir
import snr.keikopos.kolom
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

/** Sheet filter laporan di bagian Laporan: rentang tanggal yang diselaraskan dan pencari supplier. */
@OptIn(ExperimentalTestApi::class)
class ReportFilterDialogTest {

    /**
     * Runs after every test, even a failing one, so the next test starts on Home with no open
     * document tabs.
     */
    @AfterTest
    fun bersihkan() {
        DocTabs.reset()
        AppState.setSelectedNavigationItem(NavigationItem.Home)
    }

    /** Admin masuk; tenant baru dengan stok awal dan dua nota beli hari ini (BL-1 dari SUP1, BL-2 dari SUP2). */
    private fun masukDenganDuaNotaBeli() = runBlocking {
        // The session is opened on the new tenant first, so the cashier, the login and the stock
        // below all land in that tenant's data.
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
        SessionManager.getInstance().refreshLocalData()
        DocTabs.reset()
        isiStokAwal()
        // SUP2 is upserted here so that the supplier search in the second test can list Pemasok
        // Dua.
        DatabaseHelper.database.supplierDao().upsert(SupplierEntity("S-2", "SUP2", "Pemasok Dua"))
        // Both notes are dated today at 09:00, inside the period the report starts with and far
        // from the 2020 dates the first test moves to.
        val hari = "${LocalDate.now()} 09:00:00"
        // BL-1 is paid in full in cash, 2 KOPI at an HPP of 1000.
        RepositoryHelper.switcher.beliRepository.saveTransaction(
            BeliHeadModel(noTrx = "BL-1", supplier = "SUP1", namaSupplier = "Pemasok Satu", tanggal = hari, lokasi = "TK", total = 2000.0, grandTotal = 2000.0, tunai = 2000.0),
            listOf(BeliDetailModel(kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", satuan = "PCS", qty = 2.0, hpp = 1000.0, subTotal = 2000.0, netto = 2000.0)),
        )
        // BL-2 is a credit purchase: its remainder of 5000 stays open and the debt-paid flag is
        // false.
        RepositoryHelper.switcher.beliRepository.saveTransaction(
            BeliHeadModel(noTrx = "BL-2", supplier = "SUP2", namaSupplier = "Pemasok Dua", tanggal = hari, lokasi = "TK", total = 5000.0, grandTotal = 5000.0, sisa = 5000.0, isHutangLunas = false),
            listOf(BeliDetailModel(kodeBarang = "GULA", namaBarang = "Gula Pasir", satuan = "KG", qty = 10.0, hpp = 500.0, subTotal = 5000.0, netto = 5000.0)),
        )
    }

    /**
     * The navigation item is set before setContent so the main screen opens on Laporan. The report
     * titled [judul] is clicked, and the TAMPILKAN button marks its filter as shown.
     */
    private fun ComposeUiTest.bukaLaporan(judul: String) {
        AppState.setSelectedNavigationItem(NavigationItem.Laporan)
        setContent { Navigator(MainScreen()) }
        tunggu(judul)
        onAllNodesWithText(judul).onFirst().performClick()
        tunggu("TAMPILKAN")
    }

    /**
     * Reads the current text of the field labelled [label] from its editable-text semantics, or an
     * empty string when the node has none.
     */
    private fun ComposeUiTest.isiKolom(label: String): String =
        kolom(label).fetchSemanticsNode().config.getOrNull(SemanticsProperties.EditableText)?.text.orEmpty()

    /** Tekan TAMPILKAN lalu kembalikan isi HTML yang dilaporkan "Laporan tersimpan: …". */
    private fun ComposeUiTest.tampilkan(): String {
        // The screen reports the saved path as a status text, so the wait polls up to 30 seconds
        // until that text ends in .html.
        onAllNodesWithText("TAMPILKAN").onFirst().performClick()
        var teks = ""
        waitUntil(timeoutMillis = 30_000) {
            // Joins the text parts of the first matching node; while no node matches, teks stays
            // empty and the wait keeps polling.
            teks = onAllNodes(hasText("Laporan tersimpan:", substring = true)).fetchSemanticsNodes().firstOrNull()
                ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }.orEmpty()
            teks.endsWith(".html")
        }
        // Stripping the prefix leaves the file path, e.g. "Laporan tersimpan: /tmp/a.html" gives
        // "/tmp/a.html", whose content is returned.
        return File(teks.removePrefix("Laporan tersimpan: ").trim()).readText()
    }

    @Test
    fun aDateBeforeDariMovesDariAlongAndADariAfterSampaiMovesSampaiAlong() = runDesktopComposeUiTest(1280, 800) {
        masukDenganDuaNotaBeli()
        bukaLaporan("By Nota")
        // Dari starts at the first of this month; a Sampai before it pulls Dari back to the same day.
        kolom("Sampai").performTextReplacement("2020-01-31")
        // The other field follows asynchronously, so the test waits instead of asserting at once.
        waitUntil(timeoutMillis = 10_000) { isiKolom("Dari") == "2020-01-31" }
        // A Dari after Sampai pushes Sampai forward to the same day.
        kolom("Dari").performTextReplacement("2020-02-10")
        waitUntil(timeoutMillis = 10_000) { isiKolom("Sampai") == "2020-02-10" }
        // Dari keeps the value typed into it after Sampai has moved.
        assertEquals("2020-02-10", isiKolom("Dari"))
        val html = tampilkan()
        // The period is the single day 2020-02-10, so BL-1, dated today, falls outside it.
        assertTrue("Periode: 2020-02-10 s/d 2020-02-10" in html, html)
        assertFalse("BL-1" in html)
    }

    @Test
    fun aSupplierPickedInTheSearchSheetLimitsThePurchaseReportToThatSupplier() = runDesktopComposeUiTest(1280, 800) {
        masukDenganDuaNotaBeli()
        bukaLaporan("By Supplier")
        // The supplier search sheet opens from the icon with this content description.
        onAllNodesWithContentDescription("Cari Supplier").onFirst().performClick()
        tunggu("Pemasok Dua")
        onAllNodesWithText("Pemasok Dua").onFirst().performClick()
        // Waits for a node carrying both the Supplier label and SUP2, the filter field showing the
        // picked supplier's code.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText("Supplier") and hasText("SUP2")).fetchSemanticsNodes().isNotEmpty() }
        val html = tampilkan()
        // Only BL-2's supplier appears in the report; BL-1's supplier is filtered out.
        assertTrue("Pemasok Dua" in html, html)
        assertFalse("Pemasok Satu" in html, html)
    }
}
