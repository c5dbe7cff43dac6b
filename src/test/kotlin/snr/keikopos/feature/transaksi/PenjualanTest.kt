/*
 * UI tests for the sales screen and the sales-order screen, driven through Compose semantics and
 * checked against the database the screens write to. Most tests call siapkan before setContent: it
 * starts a new tenant, forces the standard layout, seeds stock, a Grosir customer type with its
 * own KOPI price and customer C001, and points the receipt printer at a temporary folder so each
 * printed document becomes a text file. Each test types into labelled fields with ketik or scan,
 * waits for visible text with tunggu, then reads notas, orders, stock, units and variants back
 * through repositories, DAOs and stokDi. The PPOB tests run inside denganPenyediaPpob, which
 * starts a local stub provider and removes its settings afterwards. sesiBawaanLagi runs after
 * every test and undoes the layout and session changes made by siapkan.
 */
package snr.keikopos.feature.transaksi

import snr.keikopos.kolom
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runComposeUiTest
import snr.keikopos.runDesktopComposeUiTest
import java.io.File
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.models.BarangModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.feature.transaksi.penjualan.PenjualanScreen
import snr.keikopos.feature.transaksi.penjualan.SalesOrderScreen
import snr.keikopos.models.CustomerModel
import snr.keikopos.shared.repository.CustomerRepository
import snr.keikopos.shared.repository.JualOrderRepository
import snr.keikopos.shared.repository.JualRepository
import snr.keikopos.tenantBaru

/**
 * Opting in is required because ComposeUiTest and the node matchers used throughout are marked
 * with ExperimentalTestApi.
 */
@OptIn(ExperimentalTestApi::class)
class PenjualanTest {

    /** Tata letak sebelum tes ini (lebar, mode), dipulihkan sesudahnya. */
    private var layarSebelum: Pair<Boolean, snr.keikopos.global.style.LayoutMode>? = null

    /**
     * Runs after every test. The layout is put back only when siapkan recorded one, so tests that
     * never call siapkan keep whatever layout they left. The location, both printer names and the
     * pole display flag are blanked so that the temporary folder and the TK location do not carry
     * into later tests.
     */
    @AfterTest
    fun sesiBawaanLagi() {
        // The pair is destructured as (wide-screen flag, layout mode), the same order siapkan
        // stores it in.
        layarSebelum?.let { (lebar, mode) ->
            snr.keikopos.global.AppState.setWideScreen(lebar)
            snr.keikopos.global.style.AppLayoutState.current = mode
        }
        // These are the session fields that siapkan and the individual tests set: lokasi,
        // printerName, fakturPrinterName and supportPoleDisplay.
        SessionManager.getInstance().apply {
            lokasi = ""
            printerName = ""
            fakturPrinterName = ""
            supportPoleDisplay = false
        }
    }

    /** Stok awal, tipe customer Grosir dengan harga KOPI 1200, customer C001 bertipe Grosir; struk ke folder. */
    private fun siapkan(): File {
        // A new tenant is started before anything is seeded, so every upsert below goes into
        // DatabaseHelper.database after the switch.
        tenantBaru()
        // These tests drive the standard layout (sheets, not dialogs); an earlier test may leave the desktop one set.
        layarSebelum = snr.keikopos.global.AppState.isWideScreen to snr.keikopos.global.style.AppLayoutState.current
        snr.keikopos.global.AppState.setWideScreen(false)
        snr.keikopos.global.style.AppLayoutState.current = snr.keikopos.global.style.LayoutMode.Standar
        // The assertions below depend on this seed. KOPI starts at 10 and GULA at 20 in TK, and
        // their prices are 1500 and 700. For example, the first test expects KOPI 10 → 8 after
        // selling 2.
        isiStokAwal()
        runBlocking {
            val db = DatabaseHelper.database
            // The customer type id T-GROSIR links the special price on the next line to the
            // customer saved after it.
            db.customerTypeDao().upsert(CustomerTypeEntity("T-GROSIR", "Grosir"))
            // This price applies only when the selected customer has type T-GROSIR. KOPI then
            // sells at 1200 instead of 1500.
            db.barangHargaCustomerDao().upsert(BarangHargaCustomerEntity("HC-KOPI", "KOPI", "T-GROSIR", 1200.0))
            // C001 is the code the tests type into the customer field. Its type makes the Grosir
            // price apply as soon as the customer is chosen.
            CustomerRepository(db).saveCustomer(CustomerModel("", "C001", "Toko Budi", customerType = "T-GROSIR", customerTermin = 14))
        }
        // A fresh temporary directory per call means receipt files from one test never match
        // another test's nota number.
        val folder = Files.createTempDirectory("struk").toFile()
        // Using the folder path as the printer name makes each printed document a file named after
        // its number, such as "<noTrx>.txt", which the tests then read.
        SessionManager.getInstance().apply {
            // Sales in these tests take stock from location TK, which is why stokDi results are
            // keyed by "TK".
            lokasi = "TK"
            printerName = folder.path
        }
        return folder
    }

    /**
     * The field is found by its label through kolom, and its whole text is replaced. A second
     * ketik on the same field overwrites the earlier value; for example, a payment of 1000 becomes
     * 5000 rather than 10005000.
     */
    private fun androidx.compose.ui.test.ComposeUiTest.ketik(label: String, teks: String) =
        kolom(label).performTextReplacement(teks)

    /** Tab Sales Order: F8 "Buka SO", lalu semua tanggal. */
    private fun androidx.compose.ui.test.ComposeUiTest.bukaRiwayatSo() {
        // The date filter is clicked only after it appears. Without "SEMUA TANGGAL", orders dated
        // away from today, such as the 2026-12-01 seeds, might not be listed.
        onNodeWithText("Buka SO").performClick()
        tunggu("SEMUA TANGGAL")
        onNodeWithText("SEMUA TANGGAL").performClick()
    }

    /**
     * Worked totals: two KOPI at 1500 plus one GULA at 700 give 3700. With customer C001's Grosir
     * price the total is 2×1200 + 700 = 3100, and paying 5000 leaves 1900 change.
     */
    @Test
    fun aSaleByBarcodeAndFinderWithACustomerTierIsSavedPrintedListedReprintedAndVoided() = runComposeUiTest {
        val struk = siapkan()
        setContent { PenjualanScreen(onBack = {}) }
        // Waiting for a "PJ-" number and the barcode field makes sure the screen has finished
        // setting up a new nota before anything is typed.
        tunggu("Scan Barcode")
        tunggu("PJ-")

        // Satu KOPI lewat barcode, lalu KOPI dan GULA sekaligus lewat pencarian (F5): KOPI jadi 2.
        ketik("Scan Barcode / Cari (F5)", "KOPI")
        // The IME action on the code field acts as Enter. The typed code is added straight away as
        // one unit.
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("Kopi Bubuk  1 PCS")
        // The finder accepts several selections at once. Its button label counts them, which gives
        // "Tambah 2 barang" below.
        onNodeWithText("Cari").performClick()
        tunggu("Cari barang (kode/nama)")
        onNodeWithText("KOPI BUBUK").performClick()
        onNodeWithText("GULA PASIR").performClick()
        onNodeWithText("Tambah 2 barang").performClick()
        tunggu("Gula Pasir  1 KG")
        tunggu("Kopi Bubuk  2 PCS")
        // 2×1500 + 700 = 3700 at the standard price, because no customer has been chosen yet.
        tunggu("Rp 3.700")

        // Bayar kurang tanpa customer: ditolak dengan pesan program.
        ketik("Bayar Tunai (F12)", "1000")
        // Paying 1000 against 3700 with no customer is refused by the screen, and the history
        // check that follows shows nothing was stored.
        onNodeWithText("SIMPAN & CETAK").performClick()
        tunggu("Pembayaran kurang")
        // The same wide date range is used throughout so every nota counts. An empty list proves
        // the refused payment wrote no nota.
        assertEquals(emptyList(), runBlocking { JualRepository(DatabaseHelper.database).getHistory("2000-01-01", "2999-12-31", false) })

        // Customer bertipe Grosir: KOPI jadi 1200 → total 2×1200 + 700.
        ketik("Kode Pelanggan (F4)", "C001")
        // Entering the code switches the KOPI line to the Grosir price, so the total drops from
        // 3700 to 3100 without adding the items again.
        onNode(hasSetTextAction() and hasText("Kode Pelanggan (F4)")).performImeAction()
        tunggu("Toko Budi")
        tunggu("Rp 3.100")
        ketik("Bayar Tunai (F12)", "5000")
        onNodeWithText("SIMPAN & CETAK").performClick()
        tunggu("tersimpan")
        // Saving deducts stock at TK: KOPI 10 − 2 = 8 and GULA 20 − 1 = 19.
        assertEquals(mapOf("TK" to 8.0), stokDi("KOPI"))
        assertEquals(mapOf("TK" to 19.0), stokDi("GULA"))
        // single() also asserts that exactly one nota exists after the save.
        val nota = runBlocking { JualRepository(DatabaseHelper.database).getHistory("2000-01-01", "2999-12-31", false) }.single()
        assertEquals(3100.0, nota.total)
        assertEquals(1900.0, nota.kembali)
        assertEquals("C001", nota.customer)
        // The receipt file is named after the nota number inside the folder that siapkan set as
        // the printer.
        val berkas = File(struk, "${nota.noTrx}.txt")
        // The file's own text is passed as the failure message, so a failing run shows what was
        // actually printed.
        assertTrue(berkas.readText().contains("Kopi Bubuk") && berkas.readText().contains("Rp 3.100"), berkas.readText())

        // Riwayat (F1): nota terdaftar, cetak ulang, lalu batal dengan alasan → stok kembali.
        berkas.delete()
        // The receipt was deleted just before this, so the file checked after the reprint can only
        // have come from the reprint itself.
        onNodeWithText("Riwayat").performClick()
        tunggu(nota.noTrx)
        // Matching the content description together with a click action selects the icon button
        // rather than any other node carrying that description.
        onNode(hasContentDescription("Cetak") and hasClickAction()).performClick()
        tunggu("dicetak ulang")
        assertTrue(berkas.readText().contains("CETAK ULANG"))
        // Voiding asks for a reason first. The reason is stored on the head and read back through
        // getHead below.
        onNode(hasContentDescription("Hapus") and hasClickAction()).performClick()
        tunggu("Alasan Batal")
        ketik("Alasan Batal", "salah input")
        onNodeWithText("Batalkan Nota").performClick()
        tunggu("dibatalkan")
        // Voiding returns the sold quantities to TK, bringing KOPI back to 10 and GULA back to 20.
        assertEquals(mapOf("TK" to 10.0), stokDi("KOPI"))
        assertEquals(mapOf("TK" to 20.0), stokDi("GULA"))
        assertEquals("salah input", runBlocking { JualRepository(DatabaseHelper.database).getHead(nota.noTrx) }?.alasanVoid)
        // Yang batal → pulihkan: stok turun lagi dan nota berlaku kembali.
        onNode(isToggleable()).performClick()
        // The list reloads after the toggle, so the test waits up to 10 s for a clickable Pulihkan
        // node before clicking it.
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasContentDescription("Pulihkan") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        onNode(hasContentDescription("Pulihkan") and hasClickAction()).performClick()
        tunggu("dipulihkan")
        // Restoring deducts the stock again, taking KOPI from 10 back to 8.
        assertEquals(mapOf("TK" to 8.0), stokDi("KOPI"))
        // isDeleted 0 marks the nota as active again after it was voided.
        assertEquals(0, runBlocking { JualRepository(DatabaseHelper.database).getHead(nota.noTrx) }?.isDeleted)
    }

    /**
     * An order saved and then marked CLOSED with a nota number opens only for viewing: it shows
     * TERKIRIM and the save button is absent.
     */
    @Test
    fun anInvoicedSalesOrderOpensInTheSalesOrderTabOnlyToBeViewed() = runComposeUiTest {
        siapkan()
        runBlocking {
            val head = JualOrderRepository(DatabaseHelper.database).saveOrder(
                snr.keikopos.db.entities.JualOrderHeadEntity("SO-1", "SO-1", "2026-12-01 09:00:00", lokasi = "TK"),
                listOf(snr.keikopos.models.JualDetailModel(id = "", idTrx = "SO-1", kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 2.0, harga = 1500.0,
                    satuan = "PCS", konversi = 1.0, lokasi = "TK", subTotal = 3000.0)),
            )
            // copy keeps every stored field and changes only status and noTrx. The order looks as
            // though it was turned into nota PJ-1 without running a sale.
            DatabaseHelper.database.jualOrderDao().upsertHead(head.copy(status = "CLOSED", noTrx = "PJ-1"))
        }
        setContent { SalesOrderScreen() }
        tunggu("SO-")
        bukaRiwayatSo()
        tunggu("SO-1 ·")
        // The unmerged tree is searched so the substring match lands on the text node of the list
        // row itself.
        onNodeWithText("SO-1 ·", substring = true, useUnmergedTree = true).performClick()
        tunggu("TERKIRIM")
        tunggu("Kopi Bubuk  2 PCS")
        // An empty result for "SIMPAN (F10)" shows the opened order cannot be saved again.
        assertTrue(onAllNodesWithText("SIMPAN (F10)").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun aPkpCompanysSaleAddsThePpnOfItsTaxableGoodsToTheTotalAndKeepsItOnTheNota() = runComposeUiTest {
        val struk = siapkan()
        runBlocking {
            val db = DatabaseHelper.database
            db.perusahaanDao().upsert(PerusahaanEntity("P1", "Toko PKP", pkp = 1, ppnVal = 11.0))
            BarangRepository(db).saveBarang(BarangModel("B-GULA", "GULA", "Gula Pasir", satuan = "KG", hpp = 500.0, harga = 700.0, supplier = "SUP1", bkp = 0))
        }
        setContent { PenjualanScreen(onBack = {}) }
        tunggu("PJ-")
        // The quantity entered before a scan applies to that scan only. KOPI goes in as 2, while
        // the GULA scan that follows adds 1 KG.
        ketik("Jumlah", "2")
        ketik("Scan Barcode / Cari (F5)", "KOPI")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("Kopi Bubuk  2 PCS")
        ketik("Scan Barcode / Cari (F5)", "GULA")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("Gula Pasir  1 KG")
        // PPN 11% hanya atas KOPI (BKP) 3000; GULA non-BKP. Tagihan 3700 + 330.
        tunggu("PPN 11%")
        // DPP is 2×1500 = 3000 on the taxable KOPI, so PPN is 11% of that, 330. The total is 3000
        // + 700 + 330 = 4030.
        tunggu("Rp 4.030")
        ketik("Bayar Tunai (F12)", "5000")
        onNodeWithText("SIMPAN & CETAK").performClick()
        tunggu("tersimpan")
        val nota = runBlocking { JualRepository(DatabaseHelper.database).getHistory("2000-01-01", "2999-12-31", false) }.single()
        // Paying 5000 against 4030 leaves 970. The values are compared in the order total, ppn,
        // dpp, ppnRate, kembali.
        assertEquals(listOf(4030.0, 330.0, 3000.0, 11.0, 970.0), listOf(nota.total, nota.ppn, nota.dpp, nota.ppnRate, nota.kembali))
        assertTrue(File(struk, "${nota.noTrx}.txt").readText().contains("PPN"))
    }

    /**
     * The test runs in a 1280×1024 desktop host. It changes a cart line to 3 KG, parks the cart
     * with Pending, and brings it back from the pending list.
     */
    @Test
    fun anEditedCartIsPendedAndComesBack() = runDesktopComposeUiTest(1280, 1024) {
        siapkan()
        setContent { PenjualanScreen(onBack = {}) }
        tunggu("PJ-")
        ketik("Scan Barcode / Cari (F5)", "GULA")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("Gula Pasir  1 KG")
        onNodeWithText("Ubah").performClick()
        tunggu("Edit Item")
        // More than one node is labelled Qty while the edit dialog is open; the dialog's field is
        // the last one.
        onAllNodes(hasSetTextAction() and hasText("Qty")).onLast().performTextReplacement("3")
        onNodeWithText("Simpan").performClick()
        tunggu("Gula Pasir  3 KG")
        onNodeWithText("Pending").performClick()
        tunggu("di-pending")
        // Pending empties the cart, so the test waits up to 30 s for the edited line to disappear
        // before it opens the list.
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Gula Pasir  3 KG", substring = true).fetchSemanticsNodes().isEmpty() }
        onNodeWithText("Daftar Pending").performClick()
        tunggu("1 item")
        // The pending entry is labelled by its item count. Clicking it loads the cart again with
        // the edited quantity of 3.
        onNodeWithText("1 item", substring = true).performClick()
        tunggu("Gula Pasir  3 KG")
    }

    /**
     * Worked total for the order: three KOPI at the Grosir price 3×1200 = 3600, plus the HP unit
     * at 1000, gives 4600.
     */
    @Test
    fun aSalesOrderIsMadeListedPrintedAndPickedIntoASale() = runComposeUiTest {
        val struk = siapkan()
        runBlocking {
            // HP is saved with bkp = 0 and gets one unit, IMEI-1, with HPP 900. That unit becomes
            // one order line and is marked sold when the nota is saved.
            BarangRepository(DatabaseHelper.database).saveBarang(BarangModel("B-HP", "HP", "Ponsel", hpp = 900.0, harga = 1000.0, bkp = 0))
            DatabaseHelper.database.barangUnitDao().upsert(snr.keikopos.db.entities.BarangUnitEntity("U-1", "HP", "IMEI-1", hpp = 900.0))
        }
        // The screen choice is held in Compose state, so assigning layar later recomposes the same
        // host from the order screen to the sales screen.
        var layar by mutableStateOf("SO")
        setContent { if (layar == "SO") SalesOrderScreen() else PenjualanScreen(onBack = {}) }
        tunggu("SO-")
        ketik("Kode Pelanggan (F4)", "C001")
        onNode(hasSetTextAction() and hasText("Kode Pelanggan (F4)")).performImeAction()
        tunggu("Toko Budi")
        ketik("Jumlah", "3")
        ketik("Scan Barcode / Cari (F5)", "KOPI")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("Kopi Bubuk  3 PCS")
        ketik("Scan Barcode / Cari (F5)", "HP")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        // Scanning an item that has units opens the list of units, and the one picked becomes the
        // line labelled with its IMEI.
        tunggu("IMEI-1")
        onNodeWithText("IMEI-1").performClick()
        tunggu("Ponsel [IMEI-1]")
        ketik("Catatan", "kirim pagi")
        onNodeWithText("SIMPAN (F10)").performClick()
        tunggu("Sales order SO-")
        val order = runBlocking { JualOrderRepository(DatabaseHelper.database).getOrders(hanyaOpen = true) }.single()
        assertEquals(4600.0, order.total)
        // Saving the sales order leaves KOPI at 10, so stock is taken only when the order becomes
        // a nota.
        assertEquals(mapOf("TK" to 10.0), stokDi("KOPI"))

        layar = "JUAL"
        tunggu("PJ-")
        onNodeWithText("Ambil SO").performClick()
        tunggu(order.noOrder)
        // Surat Pesanan ke printer faktur (folder) dari daftar pemilih.
        SessionManager.getInstance().fakturPrinterName = struk.path
        onNodeWithText("Pesanan").performClick()
        // Printing finishes asynchronously, so the test waits up to 30 s for the file before
        // reading it.
        waitUntil(timeoutMillis = 30_000) { File(struk, "${order.noOrder}.txt").exists() }
        assertTrue(File(struk, "${order.noOrder}.txt").readText().let { it.contains("SURAT PESANAN") && it.contains("Toko Budi") })
        // Clicking the order row loads its lines and its customer into the sales cart.
        onNodeWithText("${order.noOrder} ·", substring = true).performClick()
        tunggu("Kopi Bubuk  3 PCS")
        tunggu("Toko Budi")
        ketik("Bayar Tunai (F12)", "4600")
        // Exact matching is used so the test picks the node whose whole text is SIMPAN.
        onNodeWithText("SIMPAN", substring = false).performClick()
        tunggu("tersimpan")
        // Only the nota takes stock. Three KOPI reduce TK from 10 to 7.
        assertEquals(mapOf("TK" to 7.0), stokDi("KOPI"))
        // Unit baris order ikut ke nota: terjual.
        assertEquals("TERJUAL", runBlocking { DatabaseHelper.database.barangUnitDao().selectById("U-1") }?.status)
        // Baris dari order membawa HPP (KOPI 3 × 1000, HP 900): laba kotor pemantau dan dashboard = 4600 − 3900.
        val hari = java.time.LocalDate.now().toString()
        val rentang = snr.keikopos.shared.operasional.RentangPeriode(hari, hari)
        assertEquals(700.0, runBlocking { snr.keikopos.feature.operasional.muatRingkasanOperasional(DatabaseHelper.database, rentang, hari) }.uang.labaKotor)
        val tgl = kotlinx.datetime.LocalDate.parse(hari)
        assertEquals(700.0, runBlocking { snr.keikopos.feature.sections.home_desktop.muatRingkasanHome(DatabaseHelper.database, tgl, tgl, 7) }.labaKotor)
        // After the sale the order is CLOSED and carries the new nota number, which is why !! is
        // applied to noTrx.
        val tutup = runBlocking { JualOrderRepository(DatabaseHelper.database).getOrder(order.noOrder) }!!
        assertEquals("CLOSED", tutup.status)
        assertTrue(tutup.noTrx!!.startsWith("PJ-"))
        // Baris dari order membawa BKP barangnya (Ponsel bukan BKP: tidak masuk DPP PPN).
        assertEquals(listOf(1, 0), runBlocking { DatabaseHelper.database.jualDao().selectDetails(tutup.noTrx!!) }.sortedBy { it.no }.map { it.bkp })
    }

    /**
     * An existing open order is edited under its own number. Its date stays 2026-12-01 09:00:00
     * while its total, note and lines change.
     */
    @Test
    fun anOpenSalesOrderIsOpenedChangedAndSavedUnderItsNumber() = runComposeUiTest {
        siapkan()
        val repo = JualOrderRepository(DatabaseHelper.database)
        runBlocking {
            repo.saveOrder(
                snr.keikopos.db.entities.JualOrderHeadEntity("SO-1", "SO-1", "2026-12-01 09:00:00", customer = "C001", namaCustomer = "Toko Budi", lokasi = "TK"),
                listOf(snr.keikopos.models.JualDetailModel(id = "", idTrx = "SO-1", kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 2.0, harga = 1200.0,
                    satuan = "PCS", konversi = 1.0, lokasi = "TK", subTotal = 2400.0)),
            )
        }
        setContent { SalesOrderScreen() }
        tunggu("SO-")
        bukaRiwayatSo()
        tunggu("SO-1 ·")
        // The row text starts with the order number followed by " ·", and a substring match on
        // that prefix finds it.
        onNodeWithText("SO-1 ·", substring = true).performClick()
        tunggu("Kopi Bubuk  2 PCS")
        tunggu("Toko Budi")
        ketik("Scan Barcode / Cari (F5)", "GULA")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("Gula Pasir  1 KG")
        ketik("Catatan", "tambah gula")
        onNodeWithText("SIMPAN (F10)").performClick()
        tunggu("Sales order SO-1 tersimpan")
        val order = runBlocking { repo.getOrders() }.single()
        assertEquals("2026-12-01 09:00:00", order.tanggal)
        // KOPI keeps the stored 2×1200 = 2400; adding one GULA at 700 gives 3100.
        assertEquals(3100.0, order.total)
        assertEquals("tambah gula", order.catatan)
        // The stored detail order follows the cart: the original KOPI line first, then the added
        // GULA.
        assertEquals(listOf("KOPI", "GULA"), runBlocking { repo.getDetails("SO-1") }.map { it.kodeBarang })
        // Hapus dari riwayat SO: dikonfirmasi dulu, lalu order hilang dari daftar.
        bukaRiwayatSo()
        tunggu("HAPUS")
        // HAPUS first opens a confirmation, and the order is deleted only after "Ya, Hapus".
        onNodeWithText("HAPUS").performClick()
        onNodeWithText("Ya, Hapus").performClick()
        tunggu("Sales Order SO-1 dihapus.")
        // getOrders with no filter returns nothing, so the order is gone, not just closed.
        assertTrue(runBlocking { repo.getOrders() }.isEmpty())
    }

    @Test
    fun aNonCashPaymentTakesItsEdcFromTheEdcMaster() = runDesktopComposeUiTest(1280, 1024) {
        siapkan()
        // This account row is the source of the Bank / EDC choices. The dropdown lists it as
        // "<code> - <name>".
        runBlocking { DatabaseHelper.database.akunDao().upsert(snr.keikopos.db.entities.AkunEntity("11110201", 111102, "BCA")) }
        setContent { PenjualanScreen(onBack = {}) }
        tunggu("PJ-")
        ketik("Scan Barcode / Cari (F5)", "GULA")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("Gula Pasir  1 KG")
        // A non-cash amount of 700 equals GULA's price, so no cash is needed before saving.
        ketik("Non Tunai (QRIS/Kartu)", "700")
        onNode(hasText("Bank / EDC") and hasClickAction()).performClick()
        tunggu("11110201 - BCA")
        onNodeWithText("11110201 - BCA").performClick()
        onNodeWithText("SIMPAN", substring = false).performClick()
        tunggu("tersimpan")
        val nota = runBlocking { JualRepository(DatabaseHelper.database).getHistory("2000-01-01", "2999-12-31", false) }.single()
        // The nota keeps the chosen account code in bank and the non-cash amount in nonTunai.
        assertEquals("11110201", nota.bank)
        assertEquals(700.0, nota.nonTunai)
    }

    /** Layar penjualan dengan penyedia PPOB pengganti; daftar PPOB (F7) terbuka dengan harga dimuat. */
    private fun androidx.compose.ui.test.ComposeUiTest.denganPenyediaPpob(uji: () -> Unit) {
        siapkan()
        // Port 0 makes the OS pick a free port. The socket is closed straight away, so the stub
        // can bind that port.
        val port = java.net.ServerSocket(0).use { it.localPort }
        // The stub is built with the same phone and key that are written to the settings below.
        // The screen's requests then carry the values the stub was given.
        val penyedia = stubs.ppob.PpobStubServer(port, "081200000000", "kunci-uji").start()
        val setelan = snr.keikopos.data.AppSettingService()
        setelan.setItem(snr.keikopos.shared.network.IAKApiClient.KUNCI_URL, "http://127.0.0.1:$port")
        setelan.setItem(snr.keikopos.data.AppSettingKeys.IAK_PHONE, "081200000000")
        setelan.setItem(snr.keikopos.data.AppSettingKeys.IAK_API_KEY, "kunci-uji")
        // The upsell of 1000 is added on top of the provider price when a pulsa product is priced
        // for sale.
        setelan.setItem(snr.keikopos.data.AppSettingKeys.PULSA_UPSELL, "1000")
        // The finally block stops the stub and removes all four settings, even if the test body
        // fails.
        try {
            setContent { PenjualanScreen(onBack = {}) }
            tunggu("PJ-")
            onNodeWithText("PPOB").performClick()
            tunggu("Muat Harga")
            onNodeWithText("Muat Harga").performClick()
            // uji runs only after the stub's price list has loaded, five products in all.
            tunggu("5 produk dimuat")
            uji()
        } finally {
            penyedia.stop()
            listOf(snr.keikopos.shared.network.IAKApiClient.KUNCI_URL, snr.keikopos.data.AppSettingKeys.IAK_PHONE, snr.keikopos.data.AppSettingKeys.IAK_API_KEY, snr.keikopos.data.AppSettingKeys.PULSA_UPSELL)
                .forEach { setelan.removeItem(it) }
        }
    }

    @Test
    fun aPpobPurchaseRunsAgainstTheProviderAndIsSoldWithoutStock() = runComposeUiTest {
        // The purchase goes to the stub while the cart is open. It is then saved as a nota that
        // shares the purchase number and has no stock rows.
        denganPenyediaPpob {
            ketik("Nomor Tujuan / ID Pelanggan", "081299998888")
            // Pencari harga: chip tipe Pulsa, tombol operator telkomsel, lalu produknya.
            onNodeWithText("Pulsa").performClick()
            tunggu("telkomsel")
            onNodeWithText("telkomsel").performClick()
            // Picking the operator filters the list; the test waits up to 30 s for the electricity
            // token entry to drop out before choosing the product.
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("PLN 20.000").fetchSemanticsNodes().isEmpty() }
            onNodeWithText("htelkomsel10000", substring = true).performClick()
            tunggu("PPOB berhasil")
            tunggu("Telkomsel 10.000 081299998888 SN")
            ketik("Bayar Tunai (F12)", "20000")
            onNodeWithText("SIMPAN", substring = false).performClick()
            tunggu("tersimpan")
            val db = DatabaseHelper.database
            // Exactly one purchase row exists, with status "1" and the provider's price of 10,200
            // as its cost.
            val beli = runBlocking { db.mopulPrepaidDao().selectAll() }.single()
            assertEquals("1", beli.status)
            assertEquals(10_200.0, beli.hargaModal)
            val nota = runBlocking { JualRepository(db).getHistory("2000-01-01", "2999-12-31", false) }.single()
            assertEquals(beli.noTrx, nota.noTrx)
            // Harga jual = harga penyedia 10.200 + upsell pulsa 1.000, dibulatkan ke atas per 500.
            assertEquals(11_500.0, nota.total)
            // No stock rows exist for the product code, so the PPOB line changed no stock.
            assertEquals(emptyList(), runBlocking { db.stockDao().selectByKode("htelkomsel10000") })
        }
    }

    @Test
    fun plnAndGameNumbersAreCheckedWithTheProviderBeforeATopUpAndARefusedOneBuysNothing() = runComposeUiTest {
        denganPenyediaPpob {
            ketik("Nomor Tujuan / ID Pelanggan", "12345678901")
            onNodeWithText("Cek PLN").performClick()
            // This is the inquiry text exactly as the stub returns it.
            tunggu("Nomor Meter 12345678901: PELANGGAN UJI • R1 /000001300")
            ketik("Nomor Tujuan / ID Pelanggan", "123456789")
            onNodeWithText("PLN").performClick()
            tunggu("hpln20000")
            onNodeWithText("hpln20000", substring = true).performClick()
            tunggu("Nomor PLN belum bisa diproses")
            onNodeWithText("Game").performClick()
            tunggu("hml86")
            onNodeWithText("hml86", substring = true).performClick()
            tunggu("ID pemain belum bisa diproses")
            // Both refusals leave the purchase table empty.
            assertEquals(emptyList(), runBlocking { DatabaseHelper.database.mopulPrepaidDao().selectAll() })
        }
    }

    /**
     * This test runs the main screen under a logged-in cashier instead of calling siapkan, so
     * teardown does not change the layout.
     */
    @Test
    fun theTransaksiSectionOpensASalesWindowAndTheSalesOrderTab() = runComposeUiTest {
        snr.keikopos.sesiDiBalikLisensi(tenantBaru())
        snr.keikopos.isiKasir("kasir1" to "rahasia")
        // The cashier is logged in with ingat = false, and refreshLocalData then loads the
        // session's data before the main screen is shown.
        SessionManager.getInstance().simpanLoginKasir(
            snr.keikopos.db.entities.UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false
        )
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        // Tabs and sales windows are cleared before and after the test, so windows opened here do
        // not affect the window count checked below or in other tests.
        snr.keikopos.feature.tabs.DocTabs.reset()
        snr.keikopos.desktop.PenjualanWindowManager.tutupSemua()
        snr.keikopos.global.AppState.setSelectedNavigationItem(snr.keikopos.feature.NavigationItem.Transaksi)
        setContent { cafe.adriel.voyager.navigator.Navigator(snr.keikopos.feature.MainScreen()) }
        tunggu("Jual barang ke pelanggan.")
        onNodeWithText("Jual barang ke pelanggan.").performClick()
        // The sales tile opens a separate window instead of a tab, so the test waits for the
        // window manager to report exactly one open window.
        waitUntil(timeoutMillis = 30_000) { snr.keikopos.desktop.PenjualanWindowManager.openWindowIds.size == 1 }
        onNodeWithText("Pesanan pelanggan (SO).").performClick()
        tunggu("SIMPAN (F10)")
        snr.keikopos.desktop.PenjualanWindowManager.tutupSemua()
        snr.keikopos.feature.tabs.DocTabs.reset()
    }

    /**
     * Asking for 12 KOPI when TK holds 10 shows a warning, and nothing is added until the cashier
     * presses Lanjutkan.
     */
    @Test
    fun moreThanTheStockIsAddedOnlyAfterTheCashierConfirms() = runComposeUiTest {
        siapkan()
        setContent { PenjualanScreen(onBack = {}) }
        tunggu("PJ-")
        ketik("Jumlah", "12")
        ketik("Scan Barcode / Cari (F5)", "KOPI")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("tidak cukup (tersedia 10")
        // Until the cashier confirms, no 12-PCS line exists, so the warning alone adds nothing.
        assertTrue(onAllNodesWithText("Kopi Bubuk  12 PCS", substring = true).fetchSemanticsNodes().isEmpty())
        onNodeWithText("Lanjutkan").performClick()
        tunggu("Kopi Bubuk  12 PCS")
    }

    @Test
    fun aUnitBarcodeSellsThatUnitAndTheStockDropsInBaseUnitsAtTheSaleLocation() = runComposeUiTest {
        siapkan()
        runBlocking {
            // The BOX price row has a conversion of 5 and its own barcode. Scanning that barcode
            // adds one BOX at 7000.
            DatabaseHelper.database.barangMultiPriceDao().upsert(
                snr.keikopos.db.entities.BarangMultiPriceEntity("MP-KOPI-BOX", "BOX", "KOPI", qty = 5.0, harga = 7000.0, hargaGab = 7000.0, barcode = "8990001")
            )
            snr.keikopos.shared.repository.BarangRepository(DatabaseHelper.database).updateStockAwal("KOPI", "GD", 6.0)
        }
        // The sale location is GD, so stock is taken there. GD gets 6 units, and TK keeps its
        // seeded 10.
        SessionManager.getInstance().lokasi = "GD"
        setContent { PenjualanScreen(onBack = {}) }
        tunggu("Lokasi GD")
        ketik("Scan Barcode / Cari (F5)", "8990001")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("Kopi Bubuk  1 BOX × Rp 7.000 = Rp 7.000")
        ketik("Bayar Tunai (F12)", "7000")
        onNodeWithText("SIMPAN", substring = false).performClick()
        tunggu("tersimpan")
        // One BOX is 5 base units, so GD goes from 6 to 1 and TK stays at 10.
        assertEquals(mapOf("TK" to 10.0, "GD" to 1.0), stokDi("KOPI"))
    }

    /** Barang [kode] lewat kolom kode + Enter. */
    private fun androidx.compose.ui.test.ComposeUiTest.scan(kode: String) {
        // The field is overwritten rather than appended, and the IME action submits it.
        ketik("Scan Barcode / Cari (F5)", kode)
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
    }

    /**
     * Worked total: Biru 35000 + Merah 32000 + the IMEI-1 unit 1000 + KOPI at the Grosir price
     * 1200 = 69200, which is the exact amount paid.
     */
    @Test
    fun variantsSellAtTheirOwnPriceAndStockAndAUnitSoldOnceIsNotOfferedAgainUntilVoided() = runComposeUiTest {
        siapkan()
        val db = DatabaseHelper.database
        runBlocking {
            val repo = BarangRepository(db)
            // KAOS has a base price of 30000 and a LUSIN unit of 12. Of its three Warna variants,
            // Merah 32000 and Biru 35000 have their own prices, and Hijau has none.
            repo.saveBarang(BarangModel("B-KAOS", "KAOS", "Kaos", hpp = 20000.0, harga = 30000.0))
            repo.updateStockAwal("KAOS", "TK", 15.0)
            db.barangMultiPriceDao().upsert(snr.keikopos.db.entities.BarangMultiPriceEntity("MP-KAOS-LSN", "LUSIN", "KAOS", qty = 12.0, harga = 330000.0, hargaGab = 330000.0))
            db.barangVarianDao().upsert(snr.keikopos.db.entities.BarangVarianEntity("V-1", "KAOS", "Warna", "Merah", harga = 32000.0, stok = 3.0))
            db.barangVarianDao().upsert(snr.keikopos.db.entities.BarangVarianEntity("V-2", "KAOS", "Warna", "Biru", barcode = "KX01", harga = 35000.0, stok = 2.0))
            db.barangVarianDao().upsert(snr.keikopos.db.entities.BarangVarianEntity("V-3", "KAOS", "Warna", "Hijau", stok = 1.0))
            repo.saveBarang(BarangModel("B-HP", "HP", "Ponsel", hpp = 900.0, harga = 1000.0, bkp = 0))
            repo.updateStockAwal("HP", "TK", 2.0)
            // Two HP units are created, U-1 and U-2, with IMEI-1 and IMEI-2 taken from the last
            // character of each id.
            listOf("U-1", "U-2").forEach { db.barangUnitDao().upsert(snr.keikopos.db.entities.BarangUnitEntity(it, "HP", "IMEI-${it.last()}", hpp = 900.0)) }
        }
        setContent { PenjualanScreen(onBack = {}) }
        tunggu("PJ-")
        // Barang bervarian: Enter tidak langsung menambah; varian dipilih dulu, harganya jadi isian Harga.
        scan("KAOS")
        tunggu("Merah")
        onNodeWithText("Merah").performClick()
        tunggu("[Merah]")
        tunggu("32000")
        onNodeWithText("TAMBAH", substring = true).performClick()
        tunggu("Kaos (Merah)")
        // Modal ubah: Ganti ke Hijau (tanpa harga sendiri) → harga barang; lalu ke Biru → nama dan harga baris ikut Biru.
        onNodeWithText("Ubah").performClick()
        tunggu("Varian: Merah")
        onNodeWithText("Ganti").performClick()
        tunggu("Warna: Hijau")
        onNodeWithText("Warna: Hijau").performClick()
        onNodeWithText("Simpan").performClick()
        // Hijau has no price of its own, so the line falls back to KAOS's base price of 30000.
        tunggu("Kaos (Hijau)  1 PCS × Rp 30.000")
        onNodeWithText("Ubah").performClick()
        tunggu("Varian: Hijau")
        onNodeWithText("Ganti").performClick()
        tunggu("Warna: Biru")
        onNodeWithText("Warna: Biru").performClick()
        tunggu("Varian: Biru")
        onNodeWithText("Simpan").performClick()
        tunggu("Kaos (Biru)")
        // Satuan lain sesudah varian dipilih, di isian lalu di modal ubah: harga varian × konversi
        // (KAOS discan lagi tepat sesudah Ubah barisnya: variannya tetap ditawarkan).
        scan("KAOS")
        tunggu("Merah")
        onNodeWithText("Merah").performClick()
        tunggu("[Merah]")
        onAllNodes(hasText("Satuan") and hasClickAction()).onFirst().performClick()
        onNodeWithText("LUSIN").performClick()
        onNodeWithText("TAMBAH", substring = true).performClick()
        // The LUSIN price comes from the variant price times the conversion, 32000 × 12 = 384000,
        // not from the 330000 tier.
        tunggu("Kaos (Merah)  1 LUSIN × Rp 384.000")
        onNodeWithText("Ubah").performClick()
        tunggu("Varian: Merah")
        onAllNodes(hasText("Satuan") and hasClickAction()).onLast().performClick()
        onNodeWithText("PCS").performClick()
        // Switching back to PCS restores the plain variant price of 32000.
        tunggu("Kaos (Merah)  1 PCS × Rp 32.000")
        // Barang ber-unit: daftar unit, IMEI-1 jadi satu baris.
        scan("HP")
        tunggu("IMEI-1")
        onNodeWithText("IMEI-1").performClick()
        tunggu("Ponsel [IMEI-1]")
        // Unit yang sudah di keranjang tidak ditawarkan lagi.
        scan("HP")
        tunggu("IMEI-2")
        // IMEI-1 is already in the cart, so the unit list offers only IMEI-2.
        assertTrue(onAllNodesWithText("IMEI-1").fetchSemanticsNodes().isEmpty())
        onNodeWithText("Tutup").performClick()
        // Pelanggan dipilih sesudah barisnya: KOPI ikut harga Grosir, baris varian tetap berharga varian.
        scan("KOPI")
        tunggu("Kopi Bubuk  1 PCS × Rp 1.500")
        ketik("Kode Pelanggan (F4)", "C001")
        onNode(hasSetTextAction() and hasText("Kode Pelanggan (F4)")).performImeAction()
        // Choosing the customer after KOPI was added reprices the line to the Grosir 1200. The
        // variant lines keep their variant prices.
        tunggu("Kopi Bubuk  1 PCS × Rp 1.200")
        onNodeWithText("Kaos (Merah)  1 PCS × Rp 32.000", substring = true).assertExists()
        ketik("Bayar Tunai (F12)", "69200")
        onNodeWithText("SIMPAN", substring = false).performClick()
        tunggu("tersimpan")
        val jual = JualRepository(db)
        val nota = runBlocking { jual.getHistory("2000-01-01", "2999-12-31", false) }.single()
        val baris = runBlocking { db.jualDao().selectDetails(nota.noTrx) }
        // Details are stored in cart order: the first KAOS line ended as Biru, then the second
        // Merah line, then the unit, then KOPI.
        assertEquals(listOf("Kaos (Biru)" to 35000.0, "Kaos (Merah)" to 32000.0, "Ponsel [IMEI-1]" to 1000.0, "Kopi Bubuk" to 1200.0), baris.map { it.namaBarang to it.harga })
        // Only variant lines carry a variant id, so mapNotNull keeps them in line order: V-2, then
        // V-1.
        assertEquals(listOf("V-2", "V-1"), baris.mapNotNull { it.varianId })
        // Both helpers query the database again on every call, so they show the state after the
        // void and after the restore.
        fun stokVarian() = runBlocking { db.barangVarianDao().selectByBarang("KAOS") }.associate { it.id to it.stok }
        fun statusUnit() = runBlocking { db.barangUnitDao().selectByBarang("HP") }.associate { it.id to it.status }
        // Each variant line takes one from its own variant's stock: V-1 3 → 2, V-2 2 → 1, and
        // Hijau stays at 1 because no saved line uses it.
        assertEquals(mapOf("V-1" to 2.0, "V-2" to 1.0, "V-3" to 1.0), stokVarian())
        // The two KAOS lines in PCS also reduce the item's TK stock, 15 → 13.
        assertEquals(mapOf("TK" to 13.0), stokDi("KAOS"))
        assertEquals(mapOf("U-1" to "TERJUAL", "U-2" to "TERSEDIA"), statusUnit())
        // Penjualan berikutnya hanya menawarkan unit yang belum terjual.
        scan("HP")
        tunggu("IMEI-2")
        assertTrue(onAllNodesWithText("IMEI-1").fetchSemanticsNodes().isEmpty())
        onNodeWithText("Tutup").performClick()
        // Barcode unit menambah unit itu bila belum terjual (yang terjual: daftar unit tersedia); barcode varian menambah varian itu.
        scan("IMEI-1")
        tunggu("Unit IMEI-1 tidak tersedia (TERJUAL)")
        tunggu("IMEI-2")
        onNodeWithText("Tutup").performClick()
        scan("IMEI-2")
        tunggu("Ponsel [IMEI-2]  1 PCS × Rp 1.000")
        scan("IMEI-2")
        tunggu("Unit IMEI-2 sudah ada di keranjang")
        // A variant barcode adds that variant directly at its own price, without opening the
        // picker.
        scan("KX01")
        tunggu("Kaos (Biru)  1 PCS × Rp 35.000")
        assertTrue(onAllNodesWithText("Ponsel [IMEI-1]", substring = true).fetchSemanticsNodes().isEmpty())
        // Batal nota: unit tersedia lagi dan stok varian kembali; dipulihkan: terjual lagi.
        runBlocking { jual.voidJual(nota.noTrx, "salah input", "KASIR1") }
        // The void makes the unit available again and puts the variant stock back to its seeded
        // values.
        assertEquals(mapOf("U-1" to "TERSEDIA", "U-2" to "TERSEDIA"), statusUnit())
        assertEquals(mapOf("V-1" to 3.0, "V-2" to 2.0, "V-3" to 1.0), stokVarian())
        runBlocking { jual.restoreJual(nota.noTrx) }
        assertEquals("TERJUAL", statusUnit()["U-1"])
    }

    /**
     * With automatic quantity turned off, a scanned variant or unit barcode only selects the item.
     * The unit chosen before TAMBAH decides the line.
     */
    @Test
    fun withAutoQtyOffAScannedVariantOrUnitOfMeasureBarcodeKeepsTheUnitOfMeasureChosenBeforeTambah() = runComposeUiTest {
        siapkan()
        val setelan = snr.keikopos.data.AppSettingService()
        runBlocking {
            val db = DatabaseHelper.database
            BarangRepository(db).saveBarang(BarangModel("B-KAOS", "KAOS", "Kaos", hpp = 20000.0, harga = 30000.0))
            BarangRepository(db).updateStockAwal("KAOS", "TK", 24.0)
            db.barangMultiPriceDao().upsert(snr.keikopos.db.entities.BarangMultiPriceEntity("MP-KAOS-LSN", "LUSIN", "KAOS", qty = 12.0, harga = 330000.0, hargaGab = 330000.0))
            db.barangVarianDao().upsert(snr.keikopos.db.entities.BarangVarianEntity("V-2", "KAOS", "Warna", "Biru", barcode = "KX01", harga = 35000.0, stok = 24.0))
            BarangRepository(db).saveBarang(BarangModel("B-TOPI", "TOPI", "Topi", hpp = 5000.0, harga = 10000.0))
            BarangRepository(db).updateStockAwal("TOPI", "TK", 24.0)
            db.barangMultiPriceDao().upsert(snr.keikopos.db.entities.BarangMultiPriceEntity("MP-TOPI-LSN", "LUSIN", "TOPI", qty = 12.0, harga = 100000.0, hargaGab = 100000.0, barcode = "TL12"))
        }
        setelan.setItem(snr.keikopos.data.AppSettingKeys.AUTO_QTY, "0")
        try {
            setContent { PenjualanScreen(onBack = {}) }
            tunggu("PJ-")
            // Qty otomatis mati: KX01 memilih Biru tanpa menambah; LUSIN yang dipilih sebelum TAMBAH tetap LUSIN.
            scan("KX01")
            tunggu("[Biru]")
            onAllNodes(hasText("Satuan") and hasClickAction()).onFirst().performClick()
            onNodeWithText("LUSIN").performClick()
            onNodeWithText("TAMBAH", substring = true).performClick()
            // Biru at 35000 in LUSIN is 35000 × 12 = 420000.
            tunggu("Kaos (Biru)  1 LUSIN × Rp 420.000")
            // Barcode LUSIN memilih LUSIN tanpa menambah; PCS yang dipilih sebelum TAMBAH tetap PCS.
            scan("TL12")
            tunggu("TOPI — Topi · LUSIN")
            onAllNodes(hasText("Satuan") and hasClickAction()).onFirst().performClick()
            onNodeWithText("PCS").performClick()
            onNodeWithText("TAMBAH", substring = true).performClick()
            // The barcode selected LUSIN, but PCS was chosen before TAMBAH, so the line is one PCS
            // at 10000.
            tunggu("Topi  1 PCS × Rp 10.000")
            // GULA (stok 20) aktif tanpa ditambah; baris Topi (stok 24) diubah ke 22 PCS tanpa peringatan stok GULA.
            scan("GULA")
            tunggu("GULA — Gula Pasir")
            // The last Ubah button belongs to the most recent cart line, which is Topi.
            onAllNodesWithText("Ubah").onLast().performClick()
            tunggu("Edit Item")
            onAllNodes(hasSetTextAction() and hasText("Qty")).onLast().performTextReplacement("22")
            onNodeWithText("Simpan").performClick()
            tunggu("Topi  22 PCS")
            // GULA is only selected and holds 20. Setting Topi to 22 is checked against Topi's own
            // stock of 24, so no "tersedia 20" warning appears.
            assertTrue(onAllNodesWithText("tersedia 20", substring = true).fetchSemanticsNodes().isEmpty())
        } finally {
            setelan.removeItem(snr.keikopos.data.AppSettingKeys.AUTO_QTY)
        }
    }

    @Test
    fun onTheDesktopLayoutASalesOrderIsPrintedAndPickedFromThePickerDialog() = runComposeUiTest {
        val struk = siapkan()
        // The desktop layout is switched on after siapkan recorded the earlier layout, so teardown
        // still restores that earlier one.
        snr.keikopos.layarDesktop()
        var layar by mutableStateOf("SO")
        setContent { if (layar == "SO") SalesOrderScreen() else PenjualanScreen(onBack = {}) }
        tunggu("SO-")
        ketik("Scan Barcode / Cari (F5)", "KOPI")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        tunggu("Kopi Bubuk  1 PCS")
        onNodeWithText("SIMPAN (F10)").performClick()
        val repo = JualOrderRepository(DatabaseHelper.database)
        // On this layout the test waits for the order to appear in the database, since no
        // confirmation text is awaited after saving.
        waitUntil(timeoutMillis = 30_000) { runBlocking { repo.getOrders(hanyaOpen = true) }.isNotEmpty() }
        val order = runBlocking { repo.getOrders(hanyaOpen = true) }.single()

        layar = "JUAL"
        tunggu("PJ-")
        onNodeWithText("Ambil SO").performClick()
        tunggu(order.noOrder)
        SessionManager.getInstance().fakturPrinterName = struk.path
        onNodeWithText("Pesanan").performClick()
        waitUntil(timeoutMillis = 30_000) { File(struk, "${order.noOrder}.txt").exists() }
        onNodeWithText("${order.noOrder} ·", substring = true).performClick()
        tunggu("Kopi Bubuk  1 PCS")
        // In this layout the cart names the sales order it came from.
        tunggu("(dari SO ${order.noOrder})")
    }

    @Test
    fun anAddedItemIsShownOnThePoleDisplaysPortFile() = runComposeUiTest {
        siapkan()
        // The nanoTime suffix makes the port name, and so the file name, unique for each run, so
        // an old file cannot satisfy the wait.
        val port = "COM-${System.nanoTime()}"
        SessionManager.getInstance().apply { supportPoleDisplay = true; poleDisplayComPort = port }
        setContent { PenjualanScreen(onBack = {}) }
        tunggu("PJ-")
        ketik("Scan Barcode / Cari (F5)", "KOPI")
        onNode(hasSetTextAction() and hasText("Scan Barcode / Cari (F5)")).performImeAction()
        // The pole display is written to a text file in the system temp directory, named after the
        // configured port.
        val pole = File(System.getProperty("java.io.tmpdir"), "pole_$port.txt")
        waitUntil(timeoutMillis = 30_000) { pole.isFile && pole.readText().isNotEmpty() }
        // The line shows the item name, the quantity × the price, and the subtotal in fixed-width
        // columns.
        assertEquals("Kopi Bubuk          1 x 1.500      1.500", pole.readText())
    }
    /**
     * This test calls the tier pricing function directly, without any UI. The map sebelum is
     * passed to every call, so state from one call reaches the next.
     */
    @Test
    fun aLineMovedDownToALowerQtyTierTakesThatTiersPriceButNeverMoreThanItsOwnPrice() {
        val sebelum = mutableMapOf<String, Double>()
        // Each tier is a PCS price row for KOPI whose id comes from its quantity threshold, for
        // example "T5.0" for 5.0.
        fun tier(vararg t: Pair<Double, Double>) = mapOf("KOPI" to t.map { (q, h) -> snr.keikopos.models.BarangMultiPriceModel("T$q", "PCS", "KOPI", q, h) })
        fun harga(qty: Double, baris: snr.keikopos.models.JualDetailModel, t: Map<String, List<snr.keikopos.models.BarangMultiPriceModel>>) =
            snr.keikopos.feature.transaksi.penjualan.terapkanHargaTierCart(listOf(baris.copy(qty = qty)), t, sebelum, mutableSetOf()).single()
        // The line's own price is 1000 at a conversion of 1.
        val baris = snr.keikopos.models.JualDetailModel(id = "L1", idTrx = "PJ-1", kodeBarang = "KOPI", qty = 1.0, harga = 1000.0, konversi = 1.0)
        val duaTier = tier(5.0 to 900.0, 10.0 to 800.0)
        val sepuluh = harga(10.0, baris, duaTier)
        // At 10 the line reaches the 10 tier, so 1000 → 800.
        assertEquals(800.0, sepuluh.harga)
        // Lowering the same line to 5 moves it to the 5 tier, 900, instead of keeping the 800 it
        // had at 10.
        assertEquals(900.0, harga(5.0, sepuluh, duaTier).harga)
        // A tier row priced per box (above the line's own price) never raises the line.
        sebelum.clear()
        val kotak = tier(3.0 to 900.0, 12.0 to 330_000.0)
        // Quantity 3 gives the 900 tier. At 12 the 330000 row is above the line's own 1000, so the
        // line ends at 1000.
        assertEquals(1000.0, harga(12.0, harga(3.0, baris, kotak), kotak).harga)
    }
}
