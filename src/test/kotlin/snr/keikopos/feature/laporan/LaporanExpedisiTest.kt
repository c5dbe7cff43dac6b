/*
 * Tests two purchase reports on expedition costs. notaBerongkir creates a fresh tenant with one
 * purchase carrying 5,000 of Kilat Cargo shipping booked as hutang. Each test opens a report
 * through bukaLaporan, presses TAMPILKAN through tampilkan and searches the written HTML for exact
 * row markup. The report path is taken from the "Laporan tersimpan:" status text. Setup runs
 * before the desktop UI test starts.
 */
package snr.keikopos.feature.laporan

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runDesktopComposeUiTest
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.expedisi.saveHutangBayar
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.feature.transaksi.pembelian.addItem
import snr.keikopos.feature.transaksi.pembelian.onBiayaPerolehanChange
import snr.keikopos.feature.transaksi.pembelian.onExpedisiSelected
import snr.keikopos.feature.transaksi.pembelian.onHPPChange
import snr.keikopos.feature.transaksi.pembelian.onQtyChange
import snr.keikopos.feature.transaksi.pembelian.onTipeBiayaPerolehanChange
import snr.keikopos.feature.transaksi.pembelian.saveTransaction
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.isiKasir
import snr.keikopos.kolom
import snr.keikopos.models.BarangModel
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

/** Laporan ongkir expedisi nota pembelian (grup Pembelian bagian Laporan), dari data program. */
@OptIn(ExperimentalTestApi::class)
class LaporanExpedisiTest {

    /**
     * One expedition is used for setup, payment and the expected rows, which contain its id, name
     * and address.
     */
    private val kilat = ExpedisiEntity("EXP-1", "Kilat Cargo", alamat = "Jl. Pelabuhan 1")
    /**
     * The opening tag of a right-aligned cell, used to build the expected HTML rows.
     */
    private val r = "<td class=\"right\">"

    @AfterTest
    fun bersihkan() {
        DocTabs.reset()
    }

    /**
     * Admin masuk ke tenant baru; satu nota beli 2 KOPI @1000 lewat layar pembelian dengan ongkir
     * 5.000 Kilat Cargo yang dicatat sebagai hutang expedisi. Mengembalikan nomor notanya.
     */
    private fun notaBerongkir(): String {
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        DocTabs.reset()
        // Initial stock is set up before the purchase is saved.
        isiStokAwal()
        return runBlocking {
            DatabaseHelper.database.expedisiDao().upsert(kilat)
            simpanBeliKopi(kilat)
            // single() relies on the purchase above being the only one in the tenant; any other
            // count fails the test.
            DatabaseHelper.database.beliDao().selectAllHeadList().single().noTrx
        }
    }

    /** Berkas yang dilaporkan "Laporan tersimpan: …" ("" bila belum ada). */
    private fun ComposeUiTest.berkasTersimpan(): String =
        onAllNodes(hasText("Laporan tersimpan:", substring = true)).fetchSemanticsNodes().firstOrNull()
            ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }.orEmpty()
            .removePrefix("Laporan tersimpan: ").trim()

    /**
     * Tekan TAMPILKAN lalu baca HTML yang ditulis. Berkas laporan sebelumnya dihapus dulu: nama berkas
     * sama untuk laporan dan periode yang sama.
     */
    private fun ComposeUiTest.tampilkan(): String {
        tunggu("TAMPILKAN")
        // An empty path means no report has been written yet, so there is nothing to delete.
        berkasTersimpan().takeIf { it.isNotEmpty() }?.let { File(it).delete() }
        onAllNodesWithText("TAMPILKAN").onFirst().performClick()
        // Waits until the status names an .html file that exists, so the read does not start
        // before the new file is written.
        waitUntil(timeoutMillis = 30_000) { berkasTersimpan().let { it.endsWith(".html") && File(it).exists() } }
        return File(berkasTersimpan()).readText()
    }

    @Test
    fun theCostPerNotaReportListsThePurchaseWithItsExpeditionCostAndTotal() {
        val nota = notaBerongkir()
        runDesktopComposeUiTest(1280, 800) {
            bukaLaporan("Biaya Expedisi (Per Nota)")
            val html = tampilkan()
            // The nota's row has customer UMUM, expedition Kilat Cargo, cost 5.000 and payment
            // type Hutang Expedisi.
            assertTrue("<td>$nota</td><td>UMUM</td><td>Kilat Cargo</td><td>-</td>${r}5.000</td><td>Hutang Expedisi</td><td>-</td>" in html, html)
            // In the total row the cost column sums to 5.000 and the last column to 0.
            assertTrue("<tr class=\"total-row\"><td>TOTAL</td>$r</td>$r</td>$r</td>$r</td>${r}5.000</td>$r</td>${r}0</td>" in html, html)

            // January 2020 lies before the nota's date, so the report must be empty with a total
            // cost of 0.
            kolom("Dari").performTextReplacement("2020-01-01")
            kolom("Sampai").performTextReplacement("2020-01-31")
            val kosong = tampilkan()
            assertFalse(nota in kosong)
            assertTrue("<td>TOTAL</td>$r</td>$r</td>$r</td>$r</td>${r}0</td>" in kosong, kosong)
        }
    }

    @Test
    fun theExpeditionPayablesListShowsTheUnpaidCostUntilItIsPaid() {
        notaBerongkir()
        runDesktopComposeUiTest(1280, 800) {
            bukaLaporan("Daftar Hutang Expedisi")
            val html = tampilkan()
            // The row shows 5.000, 0 and 5.000; the same first and last amount means nothing has
            // been paid yet.
            assertTrue("EXP-1</td><td>Kilat Cargo</td><td>Jl. Pelabuhan 1</td>${r}5.000</td>${r}0</td>${r}5.000</td>" in html, html)

            // Dibayar lunas lewat dialog bayar layar Expedisi.
            runBlocking {
                // Pays 5,000 in cash (TUNAI) with the same mutableStateOf holders the payment
                // dialog uses, and an empty callback.
                saveHutangBayar(DatabaseHelper.database.hutangExpedisiDao(), 5000.0, {}, mutableStateOf(kilat),
                    mutableStateOf("TUNAI"), mutableStateOf(""), mutableStateOf(""))
            }
            val lunas = tampilkan()
            // Once fully paid, the expedition drops off the list and every total column reads 0.
            assertFalse("Kilat Cargo" in lunas, lunas)
            assertTrue("TOTAL</td>$r</td>$r</td>${r}0</td>${r}0</td>${r}0</td>" in lunas, lunas)
        }
    }
}
