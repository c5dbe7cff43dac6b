/*
 * Drives the home and dashboard sections of MainScreen against a new tenant and checks the figures
 * they show. Each test first logs a cashier in with masukKasir. It then writes sales through jual,
 * which uses the program's own JualRepository, so the data takes the same path as a real sale.
 * Only after that does it set the navigation item and the content. The third test skips the UI and
 * reads DashboardSummaryHelper.grafik directly, to check when its stored chart is computed again.
 */
package snr.keikopos.feature.sections

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import androidx.room.useWriterConnection
import cafe.adriel.voyager.navigator.Navigator
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DashboardSummaryHelper
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.global.AppState
import snr.keikopos.global.formatCurrency
import snr.keikopos.isiKasir
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.shared.repository.JualRepository
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class HomeDashboardTest {
    /**
     * Order matters here: the tenant session comes first, then the cashier account, then the saved
     * login, and refreshLocalData runs last. DocTabs is reset so that tabs left open by another
     * test do not carry over.
     */
    private fun masukKasir() {
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(
            snr.keikopos.db.entities.UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false
        )
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        snr.keikopos.feature.tabs.DocTabs.reset()
    }

    /** Satu nota lewat repositori penjualan program: [qty] × [harga] barang [nama], [hariLalu] hari sebelum hari ini. */
    private fun jual(noTrx: String, nama: String, qty: Double, harga: Double, hariLalu: Long) = runBlocking {
        // Cost is set to half the unit price. A line of 3 × 5.000 therefore carries hpp 2.500 and
        // subHpp 7.500. Head and detail totals are the same figure, and payment equals the total.
        val total = qty * harga
        JualRepository(DatabaseHelper.database).saveJual(
            JualHeadModel(id = noTrx, noTrx = noTrx, tanggal = "${LocalDate.now().minusDays(hariLalu)} 10:00:00", userId = "KASIR1",
                lokasi = "UTAMA", subTotal = total, total = total, bayar = total),
            listOf(JualDetailModel(id = "", idTrx = noTrx, kodeBarang = nama.uppercase(), namaBarang = nama, hpp = harga / 2,
                harga = harga, qty = qty, subHpp = qty * harga / 2, subTotal = total)),
        )
    }

    @Test
    fun homeShowsTodaysSalesTheBestSellerAndThePpobProductsPricedAtOrBelowCost() = runComposeUiTest {
        masukKasir()
        // Today's sales add up to 3 × 5.000 + 1 × 4.000 = 19.000. The 9 × 10.000 = 90.000 of Roti
        // Bakar from two days back must stay out of that figure.
        jual("PJ-1", "Kopi Susu", 3.0, 5_000.0, 0)
        jual("PJ-2", "Teh Manis", 1.0, 4_000.0, 0)
        jual("PJ-3", "Roti Bakar", 9.0, 10_000.0, 2)
        // Modal penyedia 10.200: harga jual bawaan 11.500 di atasnya; harga toko 10.000 di bawahnya.
        // P3 ditambah di Harga PPOB (modal 10.000, tanpa modal penyedia) dijual 9.000: di bawah modalnya.
        runBlocking {
            // P1 has a store price of 0 and P2 a price of 10.000, both with a provider cost of
            // 10.200. The expected count of two leaves P1 out and counts P2.
            listOf("P1" to 0.0, "P2" to 10_000.0).forEach { (id, harga) ->
                DatabaseHelper.database.moPulPriceListDao().upsert(
                    snr.keikopos.db.entities.MoPulPriceListEntity(id, id, harga_modal = 11_500.0, originalHargaModal = 10_200.0, harga = harga))
            }
            // P3 is the second entry counted: its price of 9.000 sits below its harga_modal of
            // 10.000, and originalHargaModal is left at its default.
            DatabaseHelper.database.moPulPriceListDao().upsert(snr.keikopos.db.entities.MoPulPriceListEntity("P3", "P3", harga_modal = 10_000.0, harga = 9_000.0))
        }
        // The navigation item is set on the UI thread before setContent, so MainScreen opens
        // directly on Home.
        runOnUiThread { AppState.setSelectedNavigationItem(NavigationItem.Home) }
        setContent { Navigator(MainScreen()) }
        // The expected 19.000 is formatted by the same formatCurrency the screen uses, so the
        // check does not depend on the currency format.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(formatCurrency(19_000))).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Barang Terlaris").assertExists()
        // Only today's notes count: the best seller today is Kopi Susu, not the earlier Roti Bakar.
        onNodeWithText("Kopi Susu").assertExists()
        onNodeWithText("Roti Bakar").assertDoesNotExist()
        // The PPOB badge gets its own wait instead of being asserted right after the sales figures
        // appear.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("2 PPOB ≤ modal")).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun theDashboardPeriodSwitchChangesTheFigures() = runComposeUiTest {
        masukKasir()
        // Today holds 2 × 5.000 = 10.000. Adding the 25.000 Roti Bakar sale from three days back
        // gives 35.000 for the week view.
        jual("PJ-1", "Kopi Susu", 2.0, 5_000.0, 0)
        jual("PJ-2", "Roti Bakar", 1.0, 25_000.0, 3)
        runBlocking {
            BarangRepository(DatabaseHelper.database).run {
                saveBarang(BarangModel("B-TKM", "TKM", "Teh Kotak", harga = 4_000.0))
                // Teh Kotak gets an opening stock of 3 at TK and 18 at GD. The home search must
                // show these as a single row with stock 3 + 18 = 21.
                updateStockAwal("TKM", "TK", 3.0); updateStockAwal("TKM", "GD", 18.0)
            }
        }
        runOnUiThread { AppState.setSelectedNavigationItem(NavigationItem.Dashboard) }
        setContent { Navigator(MainScreen()) }
        // The default period shows only today's 10.000, and the week's 35.000 must stay hidden
        // until Minggu Ini is clicked.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(formatCurrency(10_000))).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText(formatCurrency(35_000)).assertDoesNotExist()
        onNodeWithText("Minggu Ini").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(formatCurrency(35_000))).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Roti Bakar").assertExists()
        // Pencarian beranda: satu baris per barang, stoknya dijumlah atas kedua lokasi.
        onNode(hasSetTextAction() and hasText("Cari barang…")).performTextInput("kotak")
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("stok 21", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // Exactly one node with this name proves that the two locations are merged into one row
        // rather than listed per location.
        onAllNodesWithText("Teh Kotak").assertCountEquals(1)
    }

    @Test
    fun theStoredChartIsComputedAgainWhenASaleIsSavedOrARefreshAsksForIt() {
        masukKasir()
        // The kotlinx date is built by parsing today's ISO string from java.time. The range spans
        // seven days, and hariIni treats its last entry as today.
        val rentang = snr.keikopos.feature.sections.home_desktop.rentangGrafik(kotlinx.datetime.LocalDate.parse(LocalDate.now().toString()), 7)
        fun hariIni() = runBlocking { DashboardSummaryHelper.grafik(DatabaseHelper.database, rentang) }.last().penjualan
        jual("PJ-1", "Kopi Susu", 1.0, 5_000.0, 0)
        // Each saveJual call moves the sales version, so the chart is computed again at once:
        // first 5.000, then 5.000 + 4.000 = 9.000.
        assertEquals(5_000.0, hariIni())
        jual("PJ-2", "Teh Manis", 1.0, 4_000.0, 0)
        assertEquals(9_000.0, hariIni())
        // A change that leaves the sales version alone shows only once a refresh drops the stored chart.
        runBlocking {
            // This raw SQL update goes around JualRepository. The sales version therefore stays
            // the same while PJ-2's detail line changes from 4.000 to 6.000.
            DatabaseHelper.database.useWriterConnection { c ->
                c.usePrepared("UPDATE JualDetail SET subTotal = ? WHERE noTrx = ?") { st -> st.bindDouble(1, 6_000.0); st.bindText(2, "PJ-2"); st.step() }
            }
        }
        // The stored chart is still used here, so the figure reads 9.000.
        assertEquals(9_000.0, hariIni())
        // Dropping the stored chart for today alone is enough. The new figure sums the detail
        // lines, 5.000 + 6.000 = 11.000, even though PJ-2's header total still says 4.000.
        DashboardSummaryHelper.forceRecompute(LocalDate.now().toString(), LocalDate.now().toString())
        assertEquals(11_000.0, hariIni())
    }
}
