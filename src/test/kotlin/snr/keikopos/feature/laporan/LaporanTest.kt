/*
 * Drives the Reports section of the main window end to end. Each test logs a cashier into a fresh
 * tenant, seeds sales or purchases through the repositories, opens the section and picks a report
 * card. It then presses TAMPILKAN or EXCEL and reads the HTML or xlsx file whose path the screen
 * announces. Expected amounts are written with a dot as thousands separator, so 3700 is matched as
 * "3.700". Two tests skip the window, call the generators directly and read the workbook cells
 * with Apache POI. The session, DocTabs and AppState are shared globals, so masuk runs first in
 * every test and bersihkan resets the tabs afterwards.
 */
package snr.keikopos.feature.laporan

import snr.keikopos.kolom
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runDesktopComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import java.io.File
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.HakAksesEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.global.AppState
import snr.keikopos.isiKasir
import snr.keikopos.feature.laporan.generator.LaporanProdukGenerator
import snr.keikopos.feature.laporan.generator.LaporanProdukReport
import snr.keikopos.feature.laporan.generator.ListReportGenerator
import snr.keikopos.feature.laporan.generator.formatReportNumber
import snr.keikopos.feature.laporan.pembelian.generatePembelianByNota
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.HutangModel
import snr.keikopos.models.JualDetailModel
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import kotlin.test.assertEquals
import snr.keikopos.models.JualHeadModel
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.tenantBaru

/** Bagian Laporan jendela utama: daftar menurut hak akses, laporan penjualan dan stok dari data program. */
@OptIn(ExperimentalTestApi::class)
class LaporanTest {

    /**
     * Runs after every test so the next test does not inherit document tabs opened by this one.
     */
    @AfterTest
    fun bersihkan() {
        DocTabs.reset()
    }

    /** Kasir level [level] dengan izin [izin] masuk; tenant baru dengan lokasi, barang dan stok awal. */
    private fun masuk(level: String = "Admin", izin: List<String>? = null) {
        // Every call switches to a new tenant, so notas seeded by earlier tests are not counted in
        // this test's reports.
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        // A null izin leaves the level's access row as it is. Otherwise the row is upserted with
        // the names quoted and bracketed: listOf("Penjualan") is stored as ["Penjualan"], and two
        // names become ["A","B"].
        if (izin != null) runBlocking {
            DatabaseHelper.database.hakAksesDao().upsert(HakAksesEntity(level, level, izin.joinToString(",", "[", "]") { "\"$it\"" }))
        }
        // The access row is written before the login and before refreshLocalData, so the refresh
        // runs with the chosen level already in the database.
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", level), "rahasia", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        // Tabs are reset again after the refresh and before the stock is seeded, so the window
        // opens on a clean tab state.
        DocTabs.reset()
        // The stock value and product tests count from this seeded stock: 10 KOPI and 20 GULA
        // before any sale.
        isiStokAwal()
    }

    /** Dua nota hari ini: PJ-1 2 KOPI @1500 tunai (bayar 5000), PJ-2 1 GULA @700 non-tunai. */
    private fun duaNota() = runBlocking {
        val jual = RepositoryHelper.switcher.jualRepository
        // Both notas are dated today, so the report's default period includes them. The period
        // tests replace Dari and Sampai with January 2020 to leave them out.
        val hari = "${LocalDate.now()} 10:00:00"
        // PJ-1 is a cash sale: 2 × 1500 = 3000 billed, 5000 paid and 2000 change. Its HPP is 2 ×
        // 1000 = 2000.
        jual.saveJual(
            JualHeadModel("PJ-1", "PJ-1", hari, lokasi = "TK", subTotal = 3000.0, total = 3000.0, bayar = 5000.0, kembali = 2000.0),
            listOf(JualDetailModel(id = "", idTrx = "PJ-1", kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 2.0, harga = 1500.0,
                satuan = "PCS", lokasi = "TK", hpp = 1000.0, subHpp = 2000.0, subTotal = 3000.0)),
        )
        // PJ-2 is settled entirely through nonTunai, so the summary counts its 700 as Penjualan
        // Kartu rather than cash.
        jual.saveJual(
            JualHeadModel("PJ-2", "PJ-2", hari, lokasi = "TK", subTotal = 700.0, total = 700.0, bayar = 700.0, nonTunai = 700.0),
            listOf(JualDetailModel(id = "", idTrx = "PJ-2", kodeBarang = "GULA", namaBarang = "Gula Pasir", qty = 1.0, harga = 700.0,
                satuan = "KG", lokasi = "TK", hpp = 500.0, subHpp = 500.0, subTotal = 700.0)),
        )
    }

    /**
     * The navigation item is selected before setContent, so MainScreen opens directly on the
     * Reports section.
     */
    private fun ComposeUiTest.bukaLaporan() {
        AppState.setSelectedNavigationItem(NavigationItem.Laporan)
        setContent { Navigator(MainScreen()) }
    }

    /**
     * Clicks the first match because the same text can appear on more than one node.
     */
    private fun ComposeUiTest.klik(teks: String) = onAllNodesWithText(teks).onFirst().performClick()

    /** Tekan [tombol] lalu kembalikan berkas yang dilaporkan "Laporan tersimpan: …". */
    private fun ComposeUiTest.buat(tombol: String): File {
        // Only the EXCEL button expects an .xlsx path; any other button expects .html.
        val akhiran = if (tombol == "EXCEL") ".xlsx" else ".html"
        klik(tombol)
        var teks = ""
        // Polls for up to 30 s. A node's Text property is a list of parts, so the parts are joined
        // before the suffix is checked. A status ending in anything other than the expected suffix
        // keeps the wait going.
        waitUntil(timeoutMillis = 30_000) {
            teks = onAllNodes(hasText("Laporan tersimpan:", substring = true)).fetchSemanticsNodes().firstOrNull()
                ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }.orEmpty()
            teks.endsWith(akhiran)
        }
        // The file path is the status text with the "Laporan tersimpan: " prefix removed and then
        // trimmed.
        return File(teks.removePrefix("Laporan tersimpan: ").trim())
    }

    @Test
    fun theReportsSectionShowsOnlyTheReportGroupsTheRoleMayOpen() = runDesktopComposeUiTest(1280, 800) {
        // A Kasir level that holds only the Penjualan permission.
        masuk(level = "Kasir", izin = listOf("Penjualan"))
        bukaLaporan()
        // Waiting for a sales card first proves the list has rendered. Without it, the absence
        // checks below could pass on a screen that had not drawn yet.
        tunggu("Sales Sumaries BKP/NonBKP")
        // Cards from groups the level lacks must not be rendered at all.
        for (tersembunyi in listOf("Nilai Stock", "Neraca - Skontro", "Buku Besar")) {
            onNodeWithText(tersembunyi).assertDoesNotExist()
        }
    }

    @Test
    fun aSalesSummaryShowsTheFiguresOfTheSavedSales() = runDesktopComposeUiTest(1280, 800) {
        masuk()
        duaNota()
        bukaLaporan()
        tunggu("Sales Sumaries WIth More Detail")
        klik("Sales Sumaries WIth More Detail")
        tunggu("TAMPILKAN")
        val html = buat("TAMPILKAN").readText()
        // Expected figures: total 3000 + 700 = 3700; HPP 2000 + 500 = 2500; gross profit 3700 −
        // 2500 = 1200; cash sales are PJ-1's 3000; card sales are PJ-2's 700.
        for (baris in listOf("Total Penjualan</td><td class=\"right\">3.700", "Total HPP</td><td class=\"right\">2.500",
                "Laba Kotor</td><td class=\"right\">1.200", "Penjualan Tunai</td><td class=\"right\">3.000",
                "Penjualan Kartu</td><td class=\"right\">700", "<td>PJ-1</td>", "Gula Pasir")) {
            assertTrue(baris in html, "tidak ada: $baris")
        }
    }

    @Test
    fun aSalesSummaryForAPeriodWithoutSalesShowsNoTransactions() = runDesktopComposeUiTest(1280, 800) {
        masuk()
        duaNota()
        bukaLaporan()
        tunggu("Sales Sumaries With Detail")
        klik("Sales Sumaries With Detail")
        tunggu("TAMPILKAN")
        // Both date fields are set to January 2020, a period in which neither seeded nota falls.
        kolom("Dari").performTextReplacement("2020-01-01")
        kolom("Sampai").performTextReplacement("2020-01-31")
        val html = buat("TAMPILKAN").readText()
        // The ">0<" around the count makes the match require a cell holding exactly 0, not a
        // number that merely contains 0.
        assertTrue("Total Transaksi</td><td class=\"right\">0<" in html)
        assertTrue("Periode: 2020-01-01 s/d 2020-01-31" in html)
        assertFalse("PJ-1" in html)
    }

    @Test
    fun aStockValueReportListsTheStockLeftAfterTheSales() = runDesktopComposeUiTest(1280, 800) {
        masuk()
        duaNota()
        bukaLaporan()
        tunggu("Nilai Stock")
        klik("Nilai Stock")
        tunggu("TAMPILKAN")
        val html = buat("TAMPILKAN").readText()
        // KOPI 10 − 2 = 8 × 1000, GULA 20 − 1 = 19 × 500.
        assertTrue("<td>KOPI</td><td>Kopi Bubuk</td><td>PCS</td><td class=\"right\">1.000</td><td class=\"right\">1.500</td><td class=\"right\">8</td><td class=\"right\">8.000</td>" in html, html)
        // The GULA row is checked only on its remaining quantity and value: 20 − 1 = 19, and 19 ×
        // 500 = 9500.
        assertTrue("<td class=\"right\">19</td><td class=\"right\">9.500</td>" in html)
    }

    /** Dua nota beli hari ini: BL-1 dari SUP1 2 KOPI @1000, BL-2 dari SUP2 10 GULA @500. */
    private fun duaNotaBeli() = runBlocking {
        // Only SUP2 is inserted here. BL-1 names SUP1 without inserting it.
        DatabaseHelper.database.supplierDao().upsert(snr.keikopos.db.entities.SupplierEntity("S-2", "SUP2", "Pemasok Dua"))
        val hari = "${LocalDate.now()} 09:00:00"
        // BL-1 is paid in full in cash, 2000 of 2000.
        RepositoryHelper.switcher.beliRepository.saveTransaction(
            BeliHeadModel(noTrx = "BL-1", supplier = "SUP1", namaSupplier = "Pemasok Satu", tanggal = hari, lokasi = "TK", total = 2000.0, grandTotal = 2000.0, tunai = 2000.0),
            listOf(BeliDetailModel(kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", satuan = "PCS", qty = 2.0, hpp = 1000.0, subTotal = 2000.0, netto = 2000.0)),
        )
        // BL-2 is bought on credit: nothing paid, sisa 5000 and isHutangLunas false. This gives
        // the payables card an open balance.
        RepositoryHelper.switcher.beliRepository.saveTransaction(
            BeliHeadModel(noTrx = "BL-2", supplier = "SUP2", namaSupplier = "Pemasok Dua", tanggal = hari, lokasi = "TK", total = 5000.0, grandTotal = 5000.0, sisa = 5000.0, isHutangLunas = false),
            listOf(BeliDetailModel(kodeBarang = "GULA", namaBarang = "Gula Pasir", satuan = "KG", qty = 10.0, hpp = 500.0, subTotal = 5000.0, netto = 5000.0)),
        )
    }

    @Test
    fun aPurchaseReportPerSupplierListsTheLargestSupplierFirstWithItsTotals() = runDesktopComposeUiTest(1280, 800) {
        masuk()
        duaNotaBeli()
        bukaLaporan()
        tunggu("By Supplier")
        klik("By Supplier")
        tunggu("TAMPILKAN")
        val html = buat("TAMPILKAN").readText()
        // SUP2's 5000 exceeds SUP1's 2000, so "Pemasok Dua" must appear earlier in the HTML than
        // "Pemasok Satu".
        val dua = html.indexOf("Pemasok Dua")
        assertTrue(dua >= 0 && dua < html.indexOf("Pemasok Satu"), html)
        // The two supplier totals and their sum, 5000 + 2000 = 7000.
        for (angka in listOf("5.000", "2.000", "7.000")) assertTrue(angka in html, "tidak ada: $angka")
    }

    @Test
    fun aPurchaseReportPerNotaForAPeriodWithoutPurchasesHasNoNota() = runDesktopComposeUiTest(1280, 800) {
        masuk()
        duaNotaBeli()
        bukaLaporan()
        tunggu("By Nota")
        klik("By Nota")
        tunggu("TAMPILKAN")
        kolom("Dari").performTextReplacement("2020-01-01")
        kolom("Sampai").performTextReplacement("2020-01-31")
        val html = buat("TAMPILKAN").readText()
        // The grand-total label carries the nota count, which is 0 for the empty period.
        assertTrue("GRAND TOTAL (0 nota)" in html, html)
        assertFalse("BL-1" in html)
    }

    @Test
    fun thePurchaseReportPerNotaExportsItsLinesAndTotalToExcel() {
        masuk()
        duaNotaBeli()
        // The generator is called directly for today only, with an empty third argument and
        // formatReportNumber as the number formatter.
        val hari = LocalDate.now().toString()
        val data = runBlocking {
            generatePembelianByNota(hari, hari, "", RepositoryHelper.switcher.sumberDataLaporan) { formatReportNumber(it) }
        }
        // The temporary workbook is deleted when the JVM exits.
        val berkas = File.createTempFile("pembelian", ".xlsx").apply { deleteOnExit() }
        ListReportGenerator().generateXlsx(data, berkas.path)
        XSSFWorkbook(berkas).use { wb ->
            val sel = wb.getSheetAt(0).flatMap { it.toList() }
            // Numeric cells throw when read as strings, so runCatching turns them into "" and only
            // text cells are searched.
            val teks = sel.map { runCatching { it.stringCellValue }.getOrDefault("") }
            assertTrue("BL-1" in teks.joinToString() && "Kopi Bubuk" in teks)
            // The grand-total row is found by its first cell, which names 2 notas. Column 6 holds
            // that row's numeric total, 2000 + 5000 = 7000.
            val total = sel.first { it.columnIndex == 6 && it.row.getCell(0)?.toString() == "GRAND TOTAL (2 nota)" }
            assertEquals(7000.0, total.numericCellValue)
        }
    }

    @Test
    fun theSupplierPayablesCardShowsTheNotaCreditThePaymentAndTheBalanceLeft() = runDesktopComposeUiTest(1280, 800) {
        masuk()
        duaNotaBeli()
        runBlocking {
            // Records a 2000 cash payment against BL-2, linked through beliId and noFaktur.
            RepositoryHelper.switcher.hutangRepository.simpan(listOf(
                HutangModel("SUP2", "Pemasok Dua", tanggal = "${LocalDate.now()} 10:00:00", bayar = 2000.0, tunai = 2000.0, beliId = "BL-2", noFaktur = "BL-2"),
            ))
            // BL-3 from SUP1 with PPN 11%: 188.700 billed, 50.000 paid at the nota.
            RepositoryHelper.switcher.beliRepository.saveTransaction(
                BeliHeadModel(noTrx = "BL-3", supplier = "SUP1", namaSupplier = "Pemasok Satu", tanggal = "${LocalDate.now()} 11:00:00", lokasi = "TK", total = 170_000.0,
                    ppnRate = 11.0, ppnAmount = 18_700.0, grandTotal = 188_700.0, tunai = 50_000.0, sisa = 138_700.0, isHutangLunas = false),
                listOf(BeliDetailModel(kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", satuan = "PCS", qty = 170.0, hpp = 1000.0, subTotal = 170_000.0, netto = 170_000.0)),
            )
        }
        bukaLaporan()
        tunggu("Kartu Hutang")
        klik("Kartu Hutang")
        tunggu("TAMPILKAN")
        val html = buat("TAMPILKAN").readText()
        // Prefix for right-aligned cells. Each card row ends with three of them: debit, credit,
        // then balance.
        val r = "<td class=\"right\">"
        // BL-2 on credit: 5.000 credit, the 2.000 payment as debit, 3.000 left.
        assertTrue("<td>BL-2</td><td>NOTA</td>${r}0</td>${r}5.000</td>${r}5.000</td>" in html, html)
        // After the payment, BL-2's balance is 5000 − 2000 = 3000.
        assertTrue("<td>PEMBAYARAN</td>${r}2.000</td>${r}0</td>${r}3.000</td>" in html, html)
        // BL-1 paid in cash at purchase: its netto comes back as a PELUNASAN NOTA debit, balance 0.
        assertTrue("<td>BL-1</td><td>PELUNASAN NOTA</td>${r}2.000</td>${r}0</td>${r}0</td>" in html, html)
        // BL-3 is credited at its grand total: 170000 + 11% PPN of 18700 = 188700.
        assertTrue("<td>BL-3</td><td>NOTA</td>${r}0</td>${r}188.700</td>${r}188.700</td>" in html, html)
        // The 50000 paid at the nota is a debit, leaving 188700 − 50000 = 138700.
        assertTrue("<td>BL-3</td><td>PELUNASAN NOTA</td>${r}50.000</td>${r}0</td>${r}138.700</td>" in html, html)
    }

    @Test
    fun theProductListShowsTheProductsWithTheirPrices() = runDesktopComposeUiTest(1280, 800) {
        masuk()
        bukaLaporan()
        tunggu("Daftar Produk")
        klik("Daftar Produk")
        tunggu("TAMPILKAN")
        val html = buat("TAMPILKAN").readText()
        // No sales are seeded here, so the product rows come only from the stock seeded at login:
        // code, name, unit, then the 1500 price.
        assertTrue("<td>KOPI</td><td>Kopi Bubuk</td><td>PCS</td><td class=\"right\">1.500</td>" in html, html)
        assertTrue("Gula Pasir" in html)
    }

    @Test
    fun theProductListExportsToExcelWithThePricesAndStock() {
        masuk()
        // Each product is wrapped in a LaporanProdukReport with an empty list before being written
        // to the workbook.
        val produk = runBlocking { RepositoryHelper.switcher.barangRepository.getVBarangList() }
        val berkas = File.createTempFile("produk", ".xlsx").apply { deleteOnExit() }
        LaporanProdukGenerator().generateXlsx(produk.map { LaporanProdukReport(it, emptyList()) }, berkas.path)
        XSSFWorkbook(berkas).use { wb ->
            val kopi = wb.getSheetAt(0).first { it.getCell(0)?.toString() == "KOPI" }
            assertEquals("Kopi Bubuk", kopi.getCell(1).stringCellValue)
            assertEquals(1500.0, kopi.getCell(5).numericCellValue)
            assertEquals(10.0, kopi.getCell(6).numericCellValue)
        }
    }
}
