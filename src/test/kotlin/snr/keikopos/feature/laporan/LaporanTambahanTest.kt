/*
 * Opens several reports from the Laporan section over data written straight through repositories
 * and DAOs, then checks the text of the generated HTML. masuk prepares a tenant with accounts, an
 * admin login and initial stock. transaksi adds today's sales, purchase and transfer. tampilkan
 * opens a report, runs the optional pilih step to set filters, presses TAMPILKAN and returns the
 * file text without tags and with whitespace collapsed, so asserts look for flat phrases. The
 * dibuka flag chooses between the first report opened in a test and later ones, which need the
 * previous filter sheet closed and the sidebar scrolled.
 */
package snr.keikopos.feature.laporan

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runDesktopComposeUiTest
import java.io.File
import java.time.LocalDate
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.akuntansi.isiJurnalContoh
import snr.keikopos.db.seeder.CoASeeder
import snr.keikopos.db.seeder.ConnectedAccountSeeder
import snr.keikopos.feature.sections.home_android.LAPORAN_SIDEBAR
import snr.keikopos.tenantBaru
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.isiKasir
import snr.keikopos.kolom
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.models.TransferStockDetailModel
import snr.keikopos.models.TransferStockHeadModel
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.shared.repository.TransferStockRepository

/**
 * Laporan yang dibuka dari bagian Laporan atas data buatan program: arus kas, perubahan modal, laba
 * rugi multi-bulan (jurnal contoh), kartu dan mutasi stok, penjualan per kelompok, stok per varian.
 */
@OptIn(ExperimentalTestApi::class)
class LaporanTambahanTest {

    /**
     * Clears open document tabs after every test.
     */
    @AfterTest
    fun bersihkan() = DocTabs.reset()

    /** Admin masuk ke tenant ber-CoA dengan dua barang dan stok awal (KOPI 10, GULA 20 di TK). */
    private fun masuk() {
        val email = tenantBaru()
        runBlocking {
            // The chart of accounts and connected accounts are seeded before the session is
            // opened.
            CoASeeder.seed(DatabaseHelper.database, null)
            ConnectedAccountSeeder.seed(DatabaseHelper.database)
        }
        sesiDiBalikLisensi(email)
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        DocTabs.reset()
        isiStokAwal()
    }

    /** Hari ini: jual 2 KOPI (PJ-1, KASIR1) dan 1 GULA (PJ-2, KASIR2), beli 2 KOPI, transfer 3 KOPI TK → GD. */
    private fun transaksi() = runBlocking {
        // All four documents share one timestamp of today at 10:00.
        val hari = "${LocalDate.now()} 10:00:00"
        val sw = RepositoryHelper.switcher
        // PJ-1 by KASIR1: 2 × 1,500 = 3,000 in sales at a cost of 2 × 1,000 = 2,000.
        sw.jualRepository.saveJual(
            JualHeadModel("PJ-1", "PJ-1", hari, lokasi = "TK", userId = "KASIR1", subTotal = 3000.0, total = 3000.0, bayar = 3000.0),
            listOf(JualDetailModel(id = "", idTrx = "PJ-1", kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 2.0, harga = 1500.0,
                satuan = "PCS", lokasi = "TK", hpp = 1000.0, subHpp = 2000.0, subTotal = 3000.0)),
        )
        // PJ-2 by KASIR2: 1 × 700 in sales at a cost of 500.
        sw.jualRepository.saveJual(
            JualHeadModel("PJ-2", "PJ-2", hari, lokasi = "TK", userId = "KASIR2", subTotal = 700.0, total = 700.0, bayar = 700.0),
            listOf(JualDetailModel(id = "", idTrx = "PJ-2", kodeBarang = "GULA", namaBarang = "Gula Pasir", qty = 1.0, harga = 700.0,
                satuan = "KG", lokasi = "TK", hpp = 500.0, subHpp = 500.0, subTotal = 700.0)),
        )
        // BL-1 buys 2 KOPI at 1,000 each, 2,000 paid in cash.
        sw.beliRepository.saveTransaction(
            BeliHeadModel(noTrx = "BL-1", supplier = "SUP1", namaSupplier = "Pemasok Satu", tanggal = hari, lokasi = "TK", total = 2000.0, grandTotal = 2000.0, tunai = 2000.0),
            listOf(BeliDetailModel(kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", satuan = "PCS", qty = 2.0, hpp = 1000.0, subTotal = 2000.0, netto = 2000.0)),
        )
        // TR-1 moves 3 KOPI from TK to GD, so KOPI shows 3 in and 3 out in the stock movement
        // report.
        TransferStockRepository(DatabaseHelper.database).saveTransfer(
            TransferStockHeadModel("TR-1", "TR-1", hari, "TK", "GD"),
            listOf(TransferStockDetailModel("TR-1-1", "TR-1", 1, "KOPI", qty = 3.0)),
        )
    }

    /**
     * Set after the first report is opened in this test instance, so later calls take the sidebar
     * route instead.
     */
    private var dibuka = false

    /**
     * Buka [laporan] dari bagian Laporan (laporan kedua: sheet filter yang pertama ditutup dulu), tekan
     * TAMPILKAN, kembalikan teks HTML-nya tanpa tag.
     */
    private fun ComposeUiTest.tampilkan(laporan: String, pilih: ComposeUiTest.() -> Unit = {}): String {
        if (!dibuka) bukaLaporan(laporan) else {
            // The filter sheet of the previous report must be closed before the sidebar can be
            // used.
            onAllNodesWithText("Tutup").onFirst().performClick()
            // Matches any sidebar group title, which identifies the scrollable list holding the
            // report names.
            val namaGrup = LAPORAN_SIDEBAR.map { hasText(it.judul) }.reduce { a, b -> a or b }
            // Scrolls the list until the report name is composed, since the item may be out of
            // view.
            onNode(hasScrollToIndexAction() and hasAnyDescendant(namaGrup)).performScrollToNode(hasText(laporan))
            tunggu(laporan)
            onAllNodesWithText(laporan).onFirst().performClick()
        }
        dibuka = true
        tunggu("TAMPILKAN")
        // pilih runs after the sheet is ready and before TAMPILKAN, so its filters apply to this
        // run.
        pilih()
        onAllNodesWithText("TAMPILKAN").onFirst().performClick()
        var teks = ""
        // Polls the status text until it names an .html file.
        waitUntil(timeoutMillis = 30_000) {
            teks = onAllNodes(hasText("Laporan tersimpan:", substring = true)).fetchSemanticsNodes().firstOrNull()
                ?.config?.getOrNull(SemanticsProperties.Text)?.joinToString("") { it.text }.orEmpty()
            teks.endsWith(".html")
        }
        // Tags become spaces and whitespace runs become one space, so cells such as KASIR1, 1 and
        // 3.000 read "KASIR1 1 3.000".
        return File(teks.removePrefix("Laporan tersimpan: ").trim()).readText()
            .replace(Regex("<[^>]+>"), " ").replace(Regex("\\s+"), " ")
    }

    @Test
    fun cashFlowSplitsTheCashJournalsByTheirCounterAccounts() = runDesktopComposeUiTest(1280, 900) {
        masuk()
        isiJurnalContoh()
        val teks = tampilkan("Arus Kas")
        for (bagian in listOf("AKTIVITAS OPERASI Penjualan 1.500.000", "Biaya Listrik, Air dan Telepon -200.000",
                "AKTIVITAS PENDANAAN Modal Pemilik 5.000.000", "Kas Bersih: 5.300.000", "Kas Awal Periode: 0", "Kas Akhir Periode: 5.300.000")) {
            assertTrue(bagian in teks, "tidak ada: $bagian\n$teks")
        }
    }

    @Test
    fun equityChangeAddsTheDepositAndTheProfit() = runDesktopComposeUiTest(1280, 900) {
        masuk()
        isiJurnalContoh()
        val teks = tampilkan("Perubahan Modal")
        // 0 + 5,000,000 deposit + 300,000 profit = 5,300,000 closing equity.
        for (bagian in listOf("Modal Awal 0", "PENAMBAHAN Modal Pemilik 5.000.000 Laba Bersih Periode 300.000", "Modal Akhir 5.300.000")) {
            assertTrue(bagian in teks, "tidak ada: $bagian\n$teks")
        }
    }

    @Test
    fun multiMonthProfitShowsThisMonthsFigures() = runDesktopComposeUiTest(1280, 900) {
        masuk()
        isiJurnalContoh()
        val teks = tampilkan("Laba Rugi Multi-Bulan")
        // 1,500,000 income − 1,200,000 costs = 300,000, and each figure appears twice in its row.
        for (bagian in listOf("Total Pendapatan 1.500.000 1.500.000", "Total Biaya 1.200.000 1.200.000", "LABA BERSIH 300.000 300.000")) {
            assertTrue(bagian in teks, "tidak ada: $bagian\n$teks")
        }
    }

    @Test
    fun stockMovementDetailAndStockCardFollowTheTransactions() = runDesktopComposeUiTest(1280, 900) {
        masuk()
        transaksi()
        // KOPI: awal 10, beli 2, jual 2, transfer 3 masuk (GD) dan 3 keluar (TK), akhir 10.
        val mutasi = tampilkan("Mutasi Stock Detail")
        // For KOPI, 10 + 2 bought − 2 sold + 3 in − 3 out = 10; for GULA, 20 − 1 sold = 19.
        assertTrue("KOPI Kopi Bubuk PCS 10 2 2 0 0 0 3 3 0 0 10" in mutasi, mutasi)
        assertTrue("GULA Gula Pasir KG 20 0 1 0 0 0 0 0 0 0 19" in mutasi, mutasi)
        // Kartu Stock needs an item picked through the Cari Barang dialog before TAMPILKAN.
        val kartu = tampilkan("Kartu Stock") {
            onAllNodesWithContentDescription("Cari Barang").onFirst().performClick()
            tunggu("KOPI BUBUK")
            onAllNodesWithText("KOPI BUBUK").onFirst().performClick()
        }
        // The running balance goes 10, then 10 + 2 = 12 after BL-1, then 12 − 2 = 10 after PJ-1.
        for (bagian in listOf("Stok Awal: 10", "BL-1 Pembelian 2 12", "PJ-1 Penjualan 2 10")) {
            assertTrue(bagian in kartu, "tidak ada: $bagian\n$kartu")
        }
    }

    @Test
    fun groupByUserTotalsEachCashiersSalesAndAnEmptyPeriodHasNone() = runDesktopComposeUiTest(1280, 900) {
        masuk()
        transaksi()
        val teks = tampilkan("Group By User")
        // Each cashier has one sale, and the total row gives 2 sales worth 3,000 + 700 = 3,700.
        for (bagian in listOf("KASIR1 1 3.000", "KASIR2 1 700", "TOTAL 2 3.700")) assertTrue(bagian in teks, "tidak ada: $bagian\n$teks")
        // The second report in this test takes the sidebar route; January 2020 holds no sales, so
        // every total is 0.
        val kosong = tampilkan("Group By Barang") {
            kolom("Dari").performTextReplacement("2020-01-01")
            kolom("Sampai").performTextReplacement("2020-01-31")
        }
        assertTrue("TOTAL 0 0 0" in kosong, kosong)
        assertFalse("Kopi Bubuk" in kosong)
    }

    @Test
    fun stockPerVariantListsEachVariantsStock() = runDesktopComposeUiTest(1280, 900) {
        masuk()
        runBlocking {
            // A variant row with its own stock of 4 and cost of 900, which the report lists beside
            // the item.
            DatabaseHelper.database.barangVarianDao().upsert(BarangVarianEntity("V1", "KOPI", "Ukuran", "Kecil", barcode = "K-01", hpp = 900.0, stok = 4.0))
        }
        val teks = tampilkan("Stok per Varian")
        assertTrue("KOPI Kopi Bubuk Kecil K-01 4 900" in teks, teks)
    }

    @Test
    fun finishedGoodsCostListsOnlyTheSpksFinishedInThePeriod() = runDesktopComposeUiTest(1280, 900) {
        masuk()
        runBlocking {
            val spk = snr.keikopos.shared.repository.ProductionOrderRepository(DatabaseHelper.database)
            // SPK-JAN finished inside the January 2020 filter below, and SPK-MAR finished outside
            // it.
            spk.save(snr.keikopos.db.entities.ProductionOrderEntity("S1", "SPK-JAN", "KOPI", status = "COMPLETED", tanggalSelesai = "2020-01-10"))
            spk.save(snr.keikopos.db.entities.ProductionOrderEntity("S2", "SPK-MAR", "KOPI", status = "COMPLETED", tanggalSelesai = "2020-03-10"))
        }
        val teks = tampilkan("HPP Produk Jadi") {
            kolom("Dari").performTextReplacement("2020-01-01")
            kolom("Sampai").performTextReplacement("2020-01-31")
        }
        assertTrue("SPK-JAN" in teks, teks)
        assertFalse("SPK-MAR" in teks, teks)
    }
}
