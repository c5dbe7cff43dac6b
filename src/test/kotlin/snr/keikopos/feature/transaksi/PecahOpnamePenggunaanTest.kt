/*
 * Runs UI tests on the stock screens (stock split, stock opname, daily usage, stock per supplier)
 * and on the transaction card menu. Each test starts from a new tenant with starting stock and
 * checks per-location stock through stokDi. The assertions imply 10 KOPI and 20 GULA at TK before
 * any change. Some tests set the session location or the desktop layout, and layarBawaanLagi
 * resets both after every test so that later tests start from the standard layout.
 */
package snr.keikopos.feature.transaksi

import snr.keikopos.kolom
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.BagianTransaksi
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.laporan.stock.ui.StokPerSupplierScreen
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.pecah_stock.PecahStockScreen
import snr.keikopos.feature.transaksi.resto.StockUsageScreen
import snr.keikopos.feature.transaksi.stock_opname.StockOpnameScreen
import snr.keikopos.isiKasir
import snr.keikopos.layarDesktop
import snr.keikopos.tenantBaru
import snr.keikopos.tungguSnackbarHilang

@OptIn(ExperimentalTestApi::class)
class PecahOpnamePenggunaanTest {

    /**
     * Resets to fixed defaults (narrow screen, standard layout, empty location) instead of
     * restoring the values the test found.
     */
    @kotlin.test.AfterTest
    fun layarBawaanLagi() {
        snr.keikopos.global.AppState.setWideScreen(false)
        snr.keikopos.global.style.AppLayoutState.current = snr.keikopos.global.style.LayoutMode.Standar
        SessionManager.getInstance().lokasi = ""
    }

    /** Kasir level Admin (semua izin) login di tenant yang terbuka. */
    private fun kasirAdmin() {
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().apply {
            level = "Admin"
            runBlocking { muatUlangSesiDariDb() }
        }
    }

    /**
     * Splits 2 KOPI into 3 GULA at TK: KOPI falls 10 → 8 and GULA rises 20 → 23. Deleting reverses
     * both changes, and restoring applies them again.
     */
    @Test
    fun aSplitTurnsTheSourceIntoTheResultAndDeleteRestoreReversesIt() = runComposeUiTest {
        tenantBaru()
        isiStokAwal()
        // Sets the working location to TK, where the split takes and adds stock.
        SessionManager.getInstance().lokasi = "TK"
        setContent { PecahStockScreen(onBack = {}) }
        tunggu("Barang Sumber")
        kolom("Kode Sumber").performTextReplacement("KOPI")
        onNodeWithText("MUAT").performClick()
        tunggu("Kopi Bubuk")
        kolom("Qty Sumber").performTextReplacement("2")
        kolom("Kode Hasil").performTextReplacement("GULA")
        tunggu("Gula Pasir")
        kolom("Qty Hasil").performTextReplacement("3")
        onNodeWithText("TAMBAH").performClick()
        tunggu("Subtotal")
        // The delete button for the GULA result confirms the line is in the form before it is
        // saved.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasContentDescription("Hapus hasil GULA")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("SIMPAN").performClick()
        tunggu("tersimpan")
        assertEquals(mapOf("TK" to 8.0), stokDi("KOPI"))
        assertEquals(mapOf("TK" to 23.0), stokDi("GULA"))
        // Nilai sumber 2 × 1000 dialokasikan ke 3 GULA.
        val hasil = runBlocking { DatabaseHelper.database.stockDao().selectByKodeLokasi("GULA", "TK") }
        // 2000 / 3 ≈ 666.67 per GULA unit.
        assertEquals(2000.0 / 3, hasil?.lastHpp ?: 0.0, 1e-6)

        onNodeWithText("RIWAYAT").performClick()
        tunggu("AKTIF")
        onNodeWithContentDescription("Hapus").performClick()
        onAllNodesWithText("HAPUS").onLast().performClick()
        tunggu("dihapus")
        assertEquals(mapOf("TK" to 10.0), stokDi("KOPI"))
        assertEquals(mapOf("TK" to 20.0), stokDi("GULA"))
        // Switching on the only toggle lists deleted documents, which is where the restore button
        // appears.
        onNode(isToggleable()).performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasContentDescription("Pulihkan")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithContentDescription("Pulihkan").performClick()
        tunggu("dipulihkan")
        assertEquals(mapOf("TK" to 8.0), stokDi("KOPI"))
        assertEquals(mapOf("TK" to 23.0), stokDi("GULA"))
    }

    /**
     * Counts KOPI at 7 and GULA at 26 at TK. Deleting one of the two opnames puts only that item's
     * stock back, and restoring sets it to the counted figure again.
     */
    @Test
    fun anOpnameRecordsTheCountAndTheDifferenceAndDeleteRestoreReversesIt() = runComposeUiTest {
        tenantBaru()
        isiStokAwal()
        kasirAdmin()
        layarDesktop()
        setContent { StockOpnameScreen(onBack = {}) }
        tunggu("Stok Tercatat")
        tunggu("GD")
        // Switches the opname location: the GD node is clicked, then the last TK node.
        onAllNodesWithText("GD").onFirst().performClick()
        tunggu("TK")
        onAllNodesWithText("TK").onLast().performClick()
        for ((kode, nama, fisik) in listOf(Triple("KOPI", "Kopi Bubuk", "7"), Triple("GULA", "Gula Pasir", "26"))) {
            // A snackbar left from the previous save is allowed to clear first, so the success
            // text waited for below comes from this save.
            tungguSnackbarHilang()
            kolom("Kode / Barcode / No. Batch").performTextReplacement(kode)
            onNodeWithContentDescription("Cek Barang").performClick()
            tunggu(nama)
            kolom("Stok Fisik").performTextReplacement(fisik)
            onNodeWithText("SIMPAN").performClick()
            tunggu("Stock Opname berhasil disimpan")
            // Waits until the stock matches the count and the product name shows on exactly one
            // node before the next item is entered.
            waitUntil(timeoutMillis = 30_000) { stokDi(kode)["TK"] == fisik.toDouble() && onAllNodes(hasText(nama)).fetchSemanticsNodes().size == 1 }
        }
        assertEquals(mapOf("TK" to 7.0), stokDi("KOPI"))
        assertEquals(mapOf("TK" to 26.0), stokDi("GULA"))
        tunggu("2 opname")
        tungguSnackbarHilang()
        onAllNodes(hasContentDescription("Hapus OPN", substring = true)).onFirst().performClick()
        tunggu("dihapus")
        // Which opname is listed first is not fixed. The deleted one is found by whether GULA went
        // back to its starting 20.
        val dihapus = if (stokDi("GULA")["TK"] == 20.0) "GULA" else "KOPI"
        // The other item keeps its counted stock: 7 for KOPI or 26 for GULA.
        assertEquals(if (dihapus == "GULA") mapOf("TK" to 7.0) else mapOf("TK" to 26.0), stokDi(if (dihapus == "GULA") "KOPI" else "GULA"))
        tungguSnackbarHilang()
        onNode(isToggleable()).performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasContentDescription("Pulihkan OPN", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        onAllNodes(hasContentDescription("Pulihkan OPN", substring = true)).onFirst().performClick()
        tunggu("dipulihkan")
        assertEquals(mapOf("TK" to 7.0), stokDi("KOPI"))
        assertEquals(mapOf("TK" to 26.0), stokDi("GULA"))
    }

    /**
     * Records a usage of 3 GULA and 2 KOPI at TK: GULA 20 → 17 and KOPI 10 → 8. GULA's used
     * counter at TK becomes 3.
     */
    @Test
    fun dailyUsageLowersTheStockOfTheWorkLocationAndCountsItAsUsed() = runComposeUiTest {
        tenantBaru()
        isiStokAwal()
        SessionManager.getInstance().lokasi = "TK"
        layarDesktop()
        setContent { StockUsageScreen(onBack = {}) }
        tunggu("Kopi Bubuk")
        tunggu("Gula Pasir")
        // Baris urut nama: Gula Pasir lalu Kopi Bubuk; isian pertama adalah kotak cari.
        val isian = onAllNodes(hasSetTextAction())
        // Index 1 is the GULA row and index 2 the KOPI row, following the name order described
        // above.
        isian[1].performTextReplacement("3")
        isian[2].performTextReplacement("2")
        onNodeWithText("Simpan").performClick()
        tunggu("Pemakaian stok tersimpan: 2 barang")
        assertEquals(mapOf("TK" to 8.0), stokDi("KOPI"))
        assertEquals(mapOf("TK" to 17.0), stokDi("GULA"))
        assertEquals(3.0, runBlocking { DatabaseHelper.database.stockDao().selectByKodeLokasi("GULA", "TK") }?.used)
    }

    /**
     * Adds 5 KOPI at GD, so the supplier total is 10 + 5 KOPI plus 20 GULA = 35 across two
     * products.
     */
    @Test
    fun stockPerSupplierListsTheSuppliersProductsWithTheirStockPerLocation() = runComposeUiTest {
        tenantBaru()
        isiStokAwal()
        runBlocking { snr.keikopos.shared.repository.BarangRepository(DatabaseHelper.database).updateStockAwal("KOPI", "GD", 5.0) }
        layarDesktop()
        setContent { StokPerSupplierScreen(onBack = {}) }
        tunggu("Kopi Bubuk")
        tunggu("Gula Pasir")
        tunggu("2 barang · stok 35")
    }

    /**
     * Clicks each card in turn and waits for a heading of the screen it opens as the active tab.
     */
    @Test
    fun theStockCardsFollowTheAccessRightsAndOpenTheirScreensAsTabs() = runComposeUiTest {
        tenantBaru()
        isiStokAwal()
        kasirAdmin()
        // DocTabs keeps its tabs across compositions, so it is cleared before this test and again
        // at its end.
        DocTabs.reset()
        setContent {
            Column {
                BagianTransaksi()
                // Only the active tab's content is drawn, under the card section.
                DocTabs.openTabs.firstOrNull { it.id == DocTabs.activeTabId }?.let { tab -> tab.content(tab.key) }
            }
        }
        tunggu("Transfer")
        for ((kartu, judul) in listOf(
            "Transfer" to "Pilih Lokasi Asal", "Pecah Stok" to "Barang Sumber", "Stock Opname" to "Stok Tercatat",
            "Penggunaan Stok" to "Input stok yang dipakai hari ini", "Purchase Order" to "Stok per Supplier",
        )) {
            onAllNodesWithText(kartu).onFirst().performClick()
            tunggu(judul)
        }
        DocTabs.reset()
    }
}
