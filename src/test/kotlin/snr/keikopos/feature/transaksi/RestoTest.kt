/*
 * Runs the restaurant order screen end to end on a seeded F&B tenant and checks what each flow
 * leaves in the database, the kitchen printer file and the receipt folder. restoran seeds two
 * dishes and two tables, and each test then builds a screen, picks a table and adds menu cards
 * with pesan. pesan waits on the cart rows in the database rather than on screen messages. Table
 * status moves from KOSONG to TERISI when an order goes to the kitchen, and back to KOSONG once
 * the whole order is paid as one or more sales. bersihkan clears the printer names and every open
 * order window that a test leaves behind.
 */
package snr.keikopos.feature.transaksi

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performSemanticsAction
import snr.keikopos.runComposeUiTest
import snr.keikopos.runDesktopComposeUiTest
import java.io.File
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.MejaEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.feature.transaksi.resto.RestoOrderScreen
import snr.keikopos.layarDesktop
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.tenantBaru
import snr.keikopos.BagianTransaksi
import snr.keikopos.isiKasir
import snr.keikopos.desktop.RestoOrderWindowManager
import snr.keikopos.TestHome

/** Order meja resto: dikirim ke printer dapur lalu dibayar jadi nota penjualan; meja terisi ditolak. */
@OptIn(ExperimentalTestApi::class)
class RestoTest {
    /**
     * Seeds the company as tipeUsaha "F&B", two priced goods with 10 in stock each at TK, and
     * tables M1 and M2. The session refresh comes after the writes so it reads them, and lokasi is
     * set to TK, the location that holds the stock.
     */
    private fun restoran() = runBlocking {
        val db = DatabaseHelper.database
        db.perusahaanDao().upsert(PerusahaanEntity("P1", "Resto Uji", tipeUsaha = "F&B"))
        val barang = BarangRepository(db)
        barang.saveBarang(BarangModel("B-NASGOR", "NASGOR", "Nasi Goreng", jenis = "Makanan", satuan = "PORSI", hpp = 12000.0, harga = 25000.0))
        barang.saveBarang(BarangModel("B-ESTEH", "ESTEH", "Es Teh", jenis = "Minuman", satuan = "GELAS", hpp = 1000.0, harga = 5000.0))
        barang.updateStockAwal("NASGOR", "TK", 10.0)
        barang.updateStockAwal("ESTEH", "TK", 10.0)
        db.mejaDao().upsert(MejaEntity("M1", "1", "Meja 1"))
        db.mejaDao().upsert(MejaEntity("M2", "2", "Meja 2"))
        SessionManager.getInstance().refreshLocalData()
        SessionManager.getInstance().lokasi = "TK"
    }

    /**
     * Runs after every test. Printer names live in the shared SessionManager, so a path left over
     * from the first test would carry into the next. Windows are closed from a toList copy of
     * openWindowIds, so closing them does not walk the live collection while the loop runs.
     */
    @AfterTest
    fun bersihkan() {
        SessionManager.getInstance().apply { kitchenPrinterName = ""; printerName = "" }
        RestoOrderWindowManager.openWindowIds.toList().forEach { RestoOrderWindowManager.closeWindow(it) }
    }

    private val db get() = DatabaseHelper.database

    /** Tunggu sampai [syarat] atas isi DB terpenuhi (bukan menunggu toast yang bisa basi). */
    private fun ComposeUiTest.tungguDb(syarat: suspend () -> Boolean) =
        waitUntil(timeoutMillis = 30_000) { runBlocking { syarat() } }

    /** Klik lewat aksi semantik: tidak terhalang snackbar di bawah. */
    private fun ComposeUiTest.tekan(teks: String) =
        onAllNodesWithText(teks).onFirst().performSemanticsAction(SemanticsActions.OnClick)

    /**
     * jumlahBaris is the expected count of cart rows across the whole restoCartDao table, not the
     * count for one table. Callers therefore pass a running total: 1 after Nasi Goreng, then 2
     * after Es Teh.
     */
    private fun ComposeUiTest.pesan(menu: String, jumlahBaris: Int) {
        // Menu dimuat menyusul layar order; klik sebelum kartunya ada tidak mengenai apa pun.
        tunggu(menu)
        tekan(menu)
        tungguDb { db.restoCartDao().selectAll().size == jumlahBaris }
    }

    /**
     * Full dine-in flow: open the order window from the Penjualan card, take Meja 1, add two
     * dishes, send them to the kitchen file, then pay and check the sale, the stock, the order
     * record and the receipt file.
     */
    @Test
    fun aTableOrderOfTwoDishesIsPrintedInTheKitchenAndPaidAsASale() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        restoran()
        // Es Teh also gets 5 at GD, so it has stock at two locations; the assertion before its
        // pesan relies on this to prove that the menu still shows one card per product.
        runBlocking { BarangRepository(db).updateStockAwal("ESTEH", "GD", 5.0) }
        // Each file name includes nanoTime so that runs sharing the test home do not read each
        // other's files. The kitchen printer is a single file, while the receipt printer is a
        // directory that receives one file per sale.
        val dapur = File(TestHome.pakai(), "dapur-${System.nanoTime()}.txt")
        val struk = File(TestHome.pakai(), "struk-${System.nanoTime()}").apply { mkdirs() }
        SessionManager.getInstance().apply { kitchenPrinterName = dapur.absolutePath; printerName = struk.absolutePath }
        isiKasir("kasir1" to "rahasia")
        // Admin level is set and the session is reloaded from the database after isiKasir has
        // stored the cashier.
        SessionManager.getInstance().apply { level = "Admin"; runBlocking { muatUlangSesiDariDb() } }
        layarDesktop()
        // Seperti startApp(): jendela order yang dibuka kartu "Penjualan" (F&B) menampilkan layar order.
        setContent { if (RestoOrderWindowManager.openWindowIds.isEmpty()) BagianTransaksi() else RestoOrderScreen(onBack = {}) }
        tunggu("Penjualan")
        tekan("Penjualan")
        tunggu("Meja 1 · KOSONG")
        tekan("Meja 1 · KOSONG")
        tunggu("Total Rp 0")
        pesan("Nasi Goreng", 1)
        // Stok di dua lokasi: menunya tetap satu kartu per barang.
        onAllNodesWithText("Es Teh").assertCountEquals(1)
        pesan("Es Teh", 2)
        tekan("Kirim ke Dapur")
        // Both conditions must hold: the kitchen file exists and M1 is TERISI, so the order text
        // is read only after the send has finished.
        tungguDb { dapur.exists() && db.mejaDao().selectAll().first { it.id == "M1" }.status == "TERISI" }
        val order = dapur.readText()
        assertTrue("Meja    : 1" in order && "Nasi Goreng" in order && "Es Teh" in order && "2 item(s)" in order, order)

        // The prices sum to 25 000 + 5 000 = 30 000, but the screen shows 34 500, and this is the
        // same figure the sale head must store as its total further down.
        tunggu("Total Rp 34.500")
        tekan("Bayar")
        tunggu("TOTAL BAYAR")
        tunggu("Rp 34.500")
        tekan("SIMPAN")
        tungguDb {
            db.restoCartDao().selectAll().isEmpty() && db.mejaDao().selectAll().first { it.id == "M1" }.status == "KOSONG"
        }
        // The date range is wide so that single() fails unless the payment produced exactly one
        // sale.
        val nota = runBlocking { db.jualDao().selectHeads(0, "2000-01-01", "2100-01-01").single() }
        assertTrue(nota.noTrx.startsWith("FB-"))
        assertEquals(34_500.0, nota.total)
        assertEquals(0.0, nota.sisa)
        assertEquals(listOf("ESTEH", "NASGOR"), runBlocking { db.jualDao().selectDetails(nota.noTrx) }.mapNotNull { it.kodeBarang }.sorted())
        // Nasi Goreng started with 10 at TK and one portion was sold, so 9 remain.
        assertEquals(9.0, stokDi("NASGOR")["TK"])
        val resto = runBlocking { db.orderRestoranDao().selectAll().single() }
        assertEquals("1" to "DINE_IN", resto.noMeja to resto.tipeOrder)
        // The receipt is written into the printer folder as a file named after the sale number.
        assertTrue(File(struk, "${nota.noTrx}.txt").exists(), "struk dicetak ke printer setelan")
    }

    /**
     * Two tables each send their own order to the kitchen, then are merged and paid once by card.
     * The result must be one sale with both lines, and both tables must be freed.
     */
    @Test
    fun twoTablesMergedIntoOneBillArePaidAsOneSaleAndFreed() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        restoran()
        layarDesktop()
        setContent { RestoOrderScreen(onBack = {}) }
        tunggu("Meja 1 · KOSONG")
        tekan("Meja 1 · KOSONG")
        pesan("Nasi Goreng", 1)
        tekan("Kirim ke Dapur")
        tungguDb { db.mejaDao().selectAll().first { it.id == "M1" }.status == "TERISI" }
        // The table list stays visible, so Meja 2 is clicked without waiting. "Total Rp 0"
        // confirms that the order switched to the empty table before Es Teh is added. The expected
        // count of 2 includes M1's line.
        tekan("Meja 2 · KOSONG")
        tunggu("Total Rp 0")
        pesan("Es Teh", 2)
        tekan("Kirim ke Dapur")
        tungguDb { db.mejaDao().selectAll().all { it.status == "TERISI" } }

        tekan("Gabung Bill")
        tunggu("GABUNG BILL")
        // M1 is picked in the merge dialog; the combined amount shown afterwards is the same 34
        // 500 as a single-table order of both dishes.
        tekan("M1 (1)")
        tunggu("Rp 34.500")
        tekan("BAYAR GABUNGAN")
        tunggu("TOTAL BAYAR")
        // Dibayar non tunai: tanpa jumlah kartu SIMPAN tidak aktif; jumlah tunai yang terisi tidak ikut.
        tekan("Non-Tunai")
        onNode(hasSetTextAction() and hasText("NON TUNAI")).performTextReplacement("34500")
        tekan("SIMPAN")
        tungguDb { db.restoCartDao().selectAll().isEmpty() && db.mejaDao().selectAll().all { it.status == "KOSONG" } }
        val nota = runBlocking { db.jualDao().selectHeads(0, "2000-01-01", "2100-01-01").single() }
        assertEquals(34_500.0, nota.total)
        // The whole amount is paid as non-cash, so bayar equals nonTunai, with no change and no
        // balance left.
        assertEquals(listOf(34_500.0, 34_500.0, 0.0, 0.0), listOf(nota.bayar, nota.nonTunai, nota.kembali, nota.sisa))
        assertEquals(2, runBlocking { db.jualDao().selectDetails(nota.noTrx) }.size)
        // The single order record is of type GABUNG, not one record per table.
        assertEquals("GABUNG", runBlocking { db.orderRestoranDao().selectAll().single() }.tipeOrder)
    }

    /** Tombol "Bayar" ke-[urutan] (dari 0) di baris orang split bill per item; baris-barisnya bersaudara dengan "Orang 1:". */
    private fun ComposeUiTest.bayarBagian(urutan: Int) =
        onAllNodes(hasText("Bayar") and hasAnySibling(hasText("Orang 1:")))[urutan].performSemanticsAction(SemanticsActions.OnClick)

    /**
     * One table with two dishes is split per item. Es Teh moves to Orang 2 and is paid first, then
     * Orang 1 pays for Nasi Goreng. Each payment must become its own sale, and the table must be
     * free at the end.
     */
    @Test
    fun aBillSplitPerItemIsPaidAsOneSalePerPersonAndFreesTheTable() = runDesktopComposeUiTest(1280, 800) {
        tenantBaru()
        restoran()
        layarDesktop()
        setContent { RestoOrderScreen(onBack = {}) }
        tunggu("Meja 1 · KOSONG")
        tekan("Meja 1 · KOSONG")
        pesan("Nasi Goreng", 1)
        pesan("Es Teh", 2)
        tekan("Split Bill")
        tunggu("SPLIT BILL")
        tekan("Per Item")
        tunggu("Tap item untuk pindah ke orang lain:")
        // Es Teh pindah ke Orang 2, yang membayar barisnya sendiri.
        onAllNodesWithText("Es Teh").onLast().performSemanticsAction(SemanticsActions.OnClick)
        tunggu("Orang 2:")
        // Index 1 selects the second matching Bayar button, which belongs to Orang 2's row once Es
        // Teh has moved there.
        bayarBagian(1)
        // Barisnya langsung keluar dari keranjang: Orang 2 tidak bisa membayarnya lagi.
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Orang 2:").fetchSemanticsNodes().isEmpty() }
        // After the first payment only NASGOR is left in the cart, and exactly one sale exists.
        tungguDb { db.restoCartDao().selectAll().map { it.kodeBarang } == listOf("NASGOR") && db.jualDao().selectHeads(0, "2000-01-01", "2100-01-01").size == 1 }
        // Only one person's row is left now, so index 0 pays it.
        bayarBagian(0)
        tungguDb { db.restoCartDao().selectAll().isEmpty() && db.mejaDao().selectAll().first { it.id == "M1" }.status == "KOSONG" }
        tungguDb { db.jualDao().selectHeads(0, "2000-01-01", "2100-01-01").size == 2 }
        val barisPerNota = runBlocking {
            db.jualDao().selectHeads(0, "2000-01-01", "2100-01-01").map { h -> db.jualDao().selectDetails(h.noTrx).mapNotNull { it.kodeBarang } }
        }
        // Each sale holds exactly one product. The comparison uses a set, so the order in which
        // selectHeads returns the two heads does not matter.
        assertEquals(setOf(listOf("ESTEH"), listOf("NASGOR")), barisPerNota.toSet())
    }

    /**
     * This runs on the default runComposeUiTest window rather than the 1280 × 800 desktop size.
     */
    @Test
    fun aTableTakenByAnotherOrderIsRefused() = runComposeUiTest {
        tenantBaru()
        restoran()
        // M2 is marked TERISI directly in the database before the screen loads, as if another
        // order already held it.
        runBlocking { DatabaseHelper.database.mejaDao().updateStatus("M2", "TERISI") }
        layarDesktop()
        setContent { RestoOrderScreen(onBack = {}) }
        tunggu("Meja 2 · TERISI")
        onNodeWithText("Meja 2 · TERISI").performClick()
        tunggu("Meja 2 sudah terisi")
        // The refusal leaves the order empty, so the screen still shows its prompt to pick a table
        // or a menu item.
        onNodeWithText("Pilih meja atau menu").assertExists()
    }
}
