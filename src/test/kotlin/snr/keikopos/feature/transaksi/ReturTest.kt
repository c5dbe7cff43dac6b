/*
 * Drives sales and purchase returns, both through their Compose screens and straight through
 * ReturJualViewModel and ReturBeliViewModel. It then checks stock per location, invoice balances,
 * stock movements, unit and variant status, the saved heads and the printed notes. The top-level
 * helpers run a view model on its own dispatcher through giliran and poll its state with tungguVm
 * after every asynchronous step. They return the last toast message together with the saved head,
 * or null when nothing was saved. Every test calls tenantBaru and isiStokAwal before creating the
 * sale or purchase invoice that its return refers to.
 */
package snr.keikopos.feature.transaksi

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.feature.transaksi.returbeli.ReturBeliScreen
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import snr.keikopos.feature.shared.toFakturPilihan
import snr.keikopos.feature.transaksi.returjual.ReturJualScreen
import snr.keikopos.feature.transaksi.returjual.ReturJualViewModel
import snr.keikopos.models.ReturJualHeadModel
import snr.keikopos.models.ReturBeliHeadModel
import snr.keikopos.feature.shared.FakturPilihan
import snr.keikopos.feature.transaksi.returbeli.ReturBeliViewModel
import snr.keikopos.feature.transaksi.returbeli.onMetodeBayarChange
import snr.keikopos.kolom
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.models.toModel
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import cafe.adriel.voyager.navigator.Navigator
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

/** Tunggu sampai [kondisi] benar: view model retur bekerja di latar. */
internal suspend fun tungguVm(kondisi: () -> Boolean) = kotlinx.coroutines.withTimeout(30_000) { while (!kondisi()) kotlinx.coroutines.delay(20) }

/**
 * Thread view model retur: langkah tes di sini bergiliran dengan muatan view model (satu langkah sekali), seperti
 * tes pembelian memakai Dispatchers.Main; dari thread tes, salinan state muatan awal bisa menimpa pilihan nota tes.
 */
internal val kotlinx.coroutines.CoroutineScope.giliran get() = coroutineContext.minusKey(kotlinx.coroutines.Job)

/**
 * Retur jual lewat [ReturJualViewModel] seperti layarnya: nota [noNota] dipilih (null: tanpa nota), tiap barang discan
 * dengan qty-nya lalu ditambah, dibayar [metode] (null: bawaan layar), disimpan. Hasil: pesan layar dan retur yang tersimpan.
 */
internal fun returJual(noNota: String?, metode: String?, vararg qty: Pair<String, Double>): Pair<String?, ReturJualHeadModel?> {
    val switcher = RepositoryHelper.switcher
    val vm = ReturJualViewModel(switcher, SessionManager.getInstance())
    // The steps run on the view model scope's context with its Job removed. The view model's own
    // coroutines and these steps therefore share one dispatcher, but this blocking call does not
    // become a child of the view model's scope.
    return runBlocking(vm.scope.giliran) {
    // The draft number and the location list both come from the view model's initial load. Waiting
    // for both keeps that load from landing after, and over, the choices made below.
    tungguVm { vm.state.returHead.noTrx.isNotBlank() && vm.state.listLokasi.isNotEmpty() }
    vm.onLokasiChange("TK")
    // The !! makes a missing invoice fail right here. With a null noNota the return is made
    // without an invoice, and no original lines are waited for.
    if (noNota != null) vm.onFakturPotongSelected(switcher.jualRepository.getHead(noNota)!!.toFakturPilihan())
    // The invoice lines must be loaded before items are added, because the over-quantity refusals
    // checked in the tests compare against them.
    if (noNota != null) tungguVm { vm.state.barisNotaAsal.isNotEmpty() }
    // Null keeps the screen's default method; the no-customer test shows that this default is
    // saved as "tunai".
    metode?.let { vm.onMetodeBayarChange(it) }
    for ((kode, q) in qty) {
        vm.checkBarang(kode)
        // The product lookup is asynchronous, so the qty is set only once the selected product
        // matches the scanned code. Items are added one at a time, in the order the pairs are
        // given.
        tungguVm { vm.state.selectedBarang?.kode == kode }
        vm.onQtyChange(q)
        vm.addItem()
    }
    vm.saveTransaction()
    // Saving counts as finished when loading has stopped and a toast exists. Both a successful
    // save and a refusal set the toast, which is why the refusal tests can read their message from
    // it.
    tungguVm { !vm.state.isLoading && vm.state.toastMessage != null }
    // The head is read back by the draft's number, so it is null whenever the save was refused.
    vm.state.toastMessage to DatabaseHelper.database.returJualDao().selectHeadByNoTrx(vm.state.returHead.noTrx)?.toModel()
    }
}

/** Retur beli lewat [ReturBeliViewModel] seperti layarnya: nota [noNota] dipilih, barang discan, dibayar [metode] (null: bawaan), disimpan. */
internal fun returBeli(noNota: String, metode: String?, vararg qty: Pair<String, Double>): Pair<String?, ReturBeliHeadModel?> {
    val switcher = RepositoryHelper.switcher
    val vm = ReturBeliViewModel(switcher, SessionManager.getInstance())
    return runBlocking(vm.scope.giliran) {
    tungguVm { vm.state.returHead.noTrx.isNotBlank() && vm.state.listLokasi.isNotEmpty() }
    vm.onLokasiChange("TK")
    // The purchase invoice is read from the DAO and mapped by hand to FakturPilihan; a null
    // grandTotal or sisa becomes 0.0.
    val nota = DatabaseHelper.database.beliDao().selectHeadByNoTrx(noNota)!!
    vm.onFakturPotongSelected(FakturPilihan(nota.id, nota.noTrx, nota.tanggal, nota.jTempo, nota.namaSupplier, nota.grandTotal ?: 0.0, nota.sisa ?: 0.0))
    tungguVm { vm.state.barisNotaAsal.isNotEmpty() }
    metode?.let { vm.onMetodeBayarChange(it) }
    for ((kode, q) in qty) {
        vm.checkBarang(kode)
        tungguVm { vm.state.selectedBarang?.kode == kode }
        vm.onQtyChange(q)
        vm.addItem()
    }
    vm.saveTransaction()
    tungguVm { !vm.state.isLoading && vm.state.toastMessage != null }
    vm.state.toastMessage to DatabaseHelper.database.returBeliDao().selectHeadByNoTrx(vm.state.returHead.noTrx)?.toModel()
    }
}

@OptIn(ExperimentalTestApi::class)
class ReturTest {
    /**
     * Declared as a getter, so every use reads RepositoryHelper.switcher afresh after tenantBaru,
     * instead of keeping whatever existed when the class was built.
     */
    private val switcher get() = RepositoryHelper.switcher

    /** Nota jual PJ-1 ke customer C1: 2 KOPI @1500 dari TK, belum dibayar (sisa 3000). */
    private fun jualKopi(subTotal: Double = 3000.0) = runBlocking {
        // subTotal is used as the head total, the balance and the line subtotal. Passing 2700 for
        // 2 × 1500 sells the line at 1350 net each, which is what the line-discount test relies
        // on.
        switcher.jualRepository.saveJual(
            JualHeadModel("PJ-1", "PJ-1", "2026-12-01 10:00:00", customer = "C1", namaCustomer = "Budi", lokasi = "TK", total = subTotal, sisa = subTotal),
            listOf(JualDetailModel(id = "", idTrx = "PJ-1", kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 2.0, harga = 1500.0,
                satuan = "PCS", konversi = 1.0, lokasi = "TK", subTotal = subTotal)),
        )
    }

    @Test
    fun aSalesReturnOfOneLinePickedFromTheInvoiceBringsTheStockBackAndPrintsItsNote() = runComposeUiTest {
        // The Retur screen is reached from MainScreen's Transaksi section, so a logged-in Admin
        // cashier and refreshed local data are set up first.
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        DocTabs.reset()
        isiStokAwal()
        jualKopi()
        // After the sale of 2 at TK, 8 are left, which means isiStokAwal put 10 KOPI there.
        assertEquals(mapOf("TK" to 8.0), stokDi("KOPI"))
        val folder = kotlin.io.path.createTempDirectory("struk").toFile()
        SessionManager.getInstance().printerName = folder.path
        // The navigation item is chosen before setContent, so MainScreen opens directly on
        // Transaksi.
        snr.keikopos.global.AppState.setSelectedNavigationItem(snr.keikopos.feature.NavigationItem.Transaksi)
        setContent { Navigator(MainScreen()) }
        tunggu("Retur barang customer.")
        onNodeWithText("Retur barang customer.").performClick()
        tunggu("Kode Customer")
        isi("Kode Customer", "C1")
        onNodeWithText("Cari Faktur").performClick()
        tunggu("Sisa Rp 3.000")
        // "Sisa Rp 3.000" is PJ-1's unpaid balance; the first node containing PJ-1 opens that
        // invoice.
        onAllNodesWithText("PJ-1", substring = true).onFirst().performClick()
        // Nota dimuat dulu, baru lokasi dipilih.
        tunggu("Kopi Bubuk: 2")
        onNodeWithText("Lokasi:", substring = true).performClick()
        tunggu("TK - Toko")
        onNodeWithText("TK - Toko").performClick()
        // The invoice line is picked without changing the qty; the expected "Total Retur Rp 1.500"
        // equals one unit at 1500, so the default qty is 1.
        onNodeWithText("Kopi Bubuk: 2", substring = true).performClick()
        tunggu("Tambah")
        onNodeWithText("Tambah").performClick()
        tunggu("Total Retur Rp 1.500")
        onNodeWithText("Simpan").performClick()
        tunggu("berhasil disimpan")
        // One KOPI came back to TK: 8 + 1 = 9.
        assertEquals(mapOf("TK" to 9.0), stokDi("KOPI"))
        // single() requires that exactly one file was printed into the folder.
        val nota = folder.listFiles()!!.single().readText()
        assertTrue("RETUR PENJUALAN" in nota && "Kopi Bubuk" in nota && "PJ-1" in nota, nota)
    }

    @Test
    fun aPurchaseReturnOfOneLineByInvoiceCutTakesTheStockOutCutsThePayableAndPrintsItsNote() = runComposeUiTest {
        tenantBaru()
        isiStokAwal()
        runBlocking {
            switcher.beliRepository.saveTransaction(
                BeliHeadModel(noTrx = "BL-1", supplier = "SUP1", namaSupplier = "Pemasok Satu", tanggal = "2026-12-01 10:00:00", grandTotal = 5000.0, sisa = 5000.0),
                listOf(BeliDetailModel(kodeBarang = "GULA", namaBarang = "Gula Pasir", qty = 10.0, hpp = 500.0, satuan = "KG", lokasi = "TK")),
            )
        }
        // isiStokAwal plus the purchase of 10 gives 30 GULA at TK, which implies 20 before the
        // purchase.
        assertEquals(mapOf("TK" to 30.0), stokDi("GULA"))
        val folder = kotlin.io.path.createTempDirectory("faktur").toFile()
        SessionManager.getInstance().fakturPrinterName = folder.path
        setContent { ReturBeliScreen(onBack = {}) }
        tunggu("Kode Supplier")
        isi("Kode Supplier", "SUP1")
        onNodeWithText("Cari Faktur").performClick()
        tunggu("Sisa Rp 5.000")
        onAllNodesWithText("BL-1", substring = true).onFirst().performClick()
        tunggu("Gula Pasir: 10")
        onNodeWithText("Lokasi:", substring = true).performClick()
        tunggu("TK - Toko")
        onNodeWithText("TK - Toko").performClick()
        onNodeWithText("Gula Pasir: 10", substring = true).performClick()
        tunggu("Tambah")
        // Four of the ten bought are returned, and Potong Nota takes their value off the invoice
        // instead of paying it back: 4 × 500 = 2 000.
        kolom("Qty retur").performTextReplacement("4")
        onNodeWithText("Tambah").performClick()
        onNodeWithText("Potong Nota").performClick()
        tunggu("Total Retur Rp 2.000")
        onNodeWithText("Simpan").performClick()
        // The save's and the print's messages pass quickly; the printed note only follows a save.
        waitUntil(timeoutMillis = 30_000) { folder.listFiles()!!.isNotEmpty() }
        assertEquals(mapOf("TK" to 26.0), stokDi("GULA"))
        // The payable drops from 5 000 by the 2 000 returned, leaving 3 000, while stock at TK
        // drops 30 − 4 = 26.
        assertEquals(3000.0, runBlocking { DatabaseHelper.database.beliDao().selectHeadByNoTrx("BL-1") }!!.sisa!!, 1e-9)
        val nota = folder.listFiles()!!.single().readText()
        assertTrue("NOTA RETUR PEMBELIAN" in nota && "Gula Pasir" in nota && "Pemasok Satu" in nota, nota)
    }

    @Test
    fun returningMoreThanTheInvoiceSoldIsRefusedAndNothingIsSaved() = runBlocking {
        tenantBaru()
        isiStokAwal()
        jualKopi()
        // Three KOPI are returned against an invoice that sold only 2, so the save is refused with
        // no head, stock stays at 8, and the history of non-deleted returns stays empty.
        val (pesan, head) = returJual("PJ-1", "tunai", "KOPI" to 3.0)
        assertNull(head)
        assertTrue(pesan!!.startsWith("Qty retur melebihi qty pada nota asal: Kopi Bubuk (di nota 2)"), pesan)
        assertEquals(mapOf("TK" to 8.0), stokDi("KOPI"))
        assertEquals(0, switcher.returJualRepository.getPagedHistory("", 1, 10, "2000-01-01", "9999-12-31", false).total)
    }

    @Test
    fun returningMoreOfAPlainLineThanTheInvoiceHasLeftAfterAnEarlierReturnIsRefused() = runBlocking {
        tenantBaru()
        isiStokAwal()
        jualKopi()
        // The first return of 1 leaves 2 − 1 = 1 returnable on PJ-1, which is the "(di nota 1)" in
        // the refusal of 2 below. Stock shows only the first return: 8 + 1 = 9.
        assertNotNull(returJual("PJ-1", "tunai", "KOPI" to 1.0).second)
        val (pesan, head) = returJual("PJ-1", "tunai", "KOPI" to 2.0)
        assertNull(head)
        assertTrue(pesan!!.startsWith("Qty retur melebihi qty pada nota asal: Kopi Bubuk (di nota 1)"), pesan)
        assertEquals(mapOf("TK" to 9.0), stokDi("KOPI"))
    }

    @Test
    fun aCashReturnPaysItsValueBackAndLeavesTheInvoiceBalanceWhileACutLowersIt() = runBlocking {
        tenantBaru()
        isiStokAwal()
        jualKopi()
        // Re-reads the invoice balance from the database on every call, so each assertion below
        // sees the state after the preceding return.
        val sisa = { runBlocking { DatabaseHelper.database.jualDao().selectHeadByNoTrx("PJ-1") }!!.sisa }
        // A cash return pays 1 × 1500 back and leaves the balance at 3 000. A potong_nota return
        // pays nothing in cash and lowers the balance to 3 000 − 1 500 = 1 500.
        val tunai = returJual("PJ-1", "tunai", "KOPI" to 1.0).second!!
        assertEquals(1500.0, tunai.tunai!!, 1e-9)
        assertEquals(3000.0, sisa(), 1e-9)
        val potong = returJual("PJ-1", "potong_nota", "KOPI" to 1.0).second!!
        assertEquals(0.0, potong.tunai!!, 1e-9)
        assertEquals(1500.0, sisa(), 1e-9)
    }

    @Test
    fun aLineSoldWithALineDiscountIsReturnedAtItsNetPrice() = runBlocking {
        tenantBaru()
        isiStokAwal()
        jualKopi(subTotal = 2700.0)
        // With a line subtotal of 2700 for 2 units, one returned unit is worth 2700 / 2 = 1350,
        // not the list price of 1500.
        assertEquals(1350.0, returJual("PJ-1", "tunai", "KOPI" to 1.0).second!!.tunai!!, 1e-9)
    }

    @Test
    fun aLineBoughtWithALineDiscountIsReturnedAtItsNetPrice() = runBlocking {
        tenantBaru()
        isiStokAwal()
        // One GULA at hpp 9 000 with a line discount of 900 nets 8 100, which is the cash the
        // return must pay back.
        switcher.beliRepository.saveTransaction(
            BeliHeadModel(noTrx = "BL-2", supplier = "SUP1", tanggal = "2026-12-01 10:00:00", grandTotal = 8100.0, sisa = 8100.0),
            listOf(BeliDetailModel(kodeBarang = "GULA", namaBarang = "Gula Pasir", qty = 1.0, hpp = 9000.0, discount = 900.0, satuan = "KG", lokasi = "TK")),
        )
        assertEquals(8100.0, returBeli("BL-2", "tunai", "GULA" to 1.0).second!!.tunai!!, 1e-9)
    }

    @Test
    fun aDeletedReturnIsListedWithTheDeletedAndRestoringItAppliesItAgain() = runComposeUiTest {
        tenantBaru()
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        isiStokAwal()
        jualKopi()
        // The return uses potong_nota, so deleting it must also restore the invoice balance. The
        // KOPI movement total at TK is −2 for the sale plus +1 for the return, giving −1.
        val noTrx = returJual("PJ-1", "potong_nota", "KOPI" to 1.0).second!!.noTrx
        val repo = switcher.returJualRepository
        val mutasi = { runBlocking { DatabaseHelper.database.mutasiStokDao().totalMutasi("KOPI", "TK") } }
        assertEquals(-1.0, mutasi(), 1e-9)

        setContent { ReturJualScreen(onBack = {}) }
        onNodeWithText("Riwayat").performClick()
        // Riwayat dimuat sekali per buka; bila belum tampil (mesin sibuk), buka lagi sekali.
        runCatching { tunggu(noTrx, 10_000) }.onFailure {
            onNodeWithText("Retur Baru").performClick()
            onNodeWithText("Riwayat").performClick()
            tunggu(noTrx)
        }
        onNodeWithText("Hapus").performClick()
        tunggu("Transaksi berhasil dihapus")
        // Deleting undoes all of the return's effects: stock is back to 8, the balance to 3 000,
        // and the movement total to −2.
        assertEquals(mapOf("TK" to 8.0), stokDi("KOPI"))
        assertEquals(3000.0, runBlocking { DatabaseHelper.database.jualDao().selectHeadByNoTrx("PJ-1") }!!.sisa, 1e-9)
        assertEquals(-2.0, mutasi(), 1e-9)
        runBlocking {
            // The last argument selects deleted rows: the deleted return appears only in the
            // history called with true.
            assertEquals(listOf(noTrx), repo.getPagedHistory("", 1, 10, "2000-01-01", "9999-12-31", true).items.map { it.noTrx })
            assertTrue(repo.getPagedHistory("", 1, 10, "2000-01-01", "9999-12-31", false).items.isEmpty())
        }

        // onNode requires exactly one toggleable node. Switching it shows the deleted returns with
        // their Pulihkan button, and restoring reapplies stock 9, balance 1 500 and movement −1.
        onNode(isToggleable()).performClick()
        tunggu("Pulihkan")
        onNodeWithText("Pulihkan").performClick()
        tunggu("Transaksi berhasil dipulihkan")
        assertEquals(mapOf("TK" to 9.0), stokDi("KOPI"))
        assertEquals(1500.0, runBlocking { DatabaseHelper.database.jualDao().selectHeadByNoTrx("PJ-1") }!!.sisa, 1e-9)
        assertEquals(-1.0, mutasi(), 1e-9)
    }

    @Test
    fun aPurchaseReturnTakesTwoProductsFromTheFinderAUnitFromTheUnitListAndAVariantFromTheVariantList() = runComposeUiTest {
        tenantBaru()
        isiStokAwal()
        runBlocking {
            snr.keikopos.shared.repository.BarangRepository(DatabaseHelper.database)
                .saveBarang(snr.keikopos.models.BarangModel("B-HP", "HP", "Ponsel", hpp = 900.0, harga = 1000.0))
            // HP has one unit, IMEI-1, and KAOS has one variant, Merah, with 3 in stock; both are
            // used further down.
            DatabaseHelper.database.barangUnitDao().upsert(snr.keikopos.db.entities.BarangUnitEntity("U-1", "HP", "IMEI-1", hpp = 900.0))
            snr.keikopos.shared.repository.BarangRepository(DatabaseHelper.database)
                .saveBarang(snr.keikopos.models.BarangModel("B-KAOS", "KAOS", "Kaos", hpp = 20000.0))
            DatabaseHelper.database.barangVarianDao().upsert(snr.keikopos.db.entities.BarangVarianEntity("V-1", "KAOS", "Warna", "Merah", stok = 3.0))
        }
        setContent { ReturBeliScreen(onBack = {}) }
        tunggu("Kode / Barcode")
        // Kode kosong + Cek membuka pencari barang: dua barang ditandai lalu ditambah sekaligus.
        onNodeWithText("Cek").performClick()
        tunggu("GULA PASIR")
        onNodeWithText("KOPI BUBUK").performClick()
        onNodeWithText("GULA PASIR").performClick()
        onNodeWithText("Tambah 2 barang").performClick()
        tunggu(". Gula Pasir")
        tunggu(". Kopi Bubuk")
        // Barang bervarian: daftar varian, pilih Merah.
        kolom("Kode / Barcode").performTextReplacement("KAOS")
        onNodeWithText("Cek").performClick()
        tunggu("Warna: Merah")
        onNodeWithText("Warna: Merah").performClick()
        tunggu("Kaos (Merah)")
        onNodeWithText("Tambah").performClick()
        tunggu("3. Kaos")
        // Barang ber-unit sesudahnya: daftar unit, pilih IMEI-1 (tanpa varian baris sebelumnya), lalu Tambah.
        kolom("Kode / Barcode").performTextReplacement("HP")
        onNodeWithText("Cek").performClick()
        tunggu("IMEI-1")
        onNodeWithText("IMEI-1").performClick()
        tunggu("Ponsel [IMEI-1]")
        onNodeWithText("Tambah").performClick()
        tunggu("4. Ponsel")
        // Disimpan: unit yang kembali ke pemasok keluar dari stok unit (HABIS), varian Merah dari stoknya.
        onNodeWithText("Simpan").performClick()
        // After saving, the returned unit must be HABIS and the Merah variant must drop from 3 to
        // 2; both are polled because the save finishes in the background.
        waitUntil(timeoutMillis = 30_000) { runBlocking { DatabaseHelper.database.barangUnitDao().selectById("U-1") }?.status == "HABIS" }
        waitUntil(timeoutMillis = 30_000) { runBlocking { DatabaseHelper.database.barangVarianDao().selectById("V-1") }?.stok == 2.0 }
    }

    @Test
    fun aSoldUnitReturnedByTheCustomerIsAvailableAgainAndSoldAgainWhenTheReturnIsDeleted() = runBlocking {
        tenantBaru()
        isiStokAwal()
        val unit = DatabaseHelper.database.barangUnitDao()
        unit.upsert(snr.keikopos.db.entities.BarangUnitEntity("U-1", "KOPI", "IMEI-1"))
        // Selling with unitId U-1 marks the unit TERJUAL, as the assertion below confirms before
        // the return starts.
        switcher.jualRepository.saveJual(JualHeadModel("PJ-1", "PJ-1", "2026-12-01 10:00:00", lokasi = "TK", total = 1500.0),
            listOf(JualDetailModel(id = "", idTrx = "PJ-1", kodeBarang = "KOPI", qty = 1.0, harga = 1500.0, lokasi = "TK", subTotal = 1500.0, unitId = "U-1")))
        assertEquals("TERJUAL", unit.selectById("U-1")?.status)
        // Retur lewat view model layar: nota dipilih, barcode unit discan, disimpan.
        val vm = ReturJualViewModel(switcher, SessionManager.getInstance())
        kotlinx.coroutines.withContext(vm.scope.giliran) {
        tungguVm { vm.state.returHead.noTrx.isNotBlank() && vm.state.listLokasi.isNotEmpty() }
        vm.onLokasiChange("TK")
        vm.onFakturPotongSelected(switcher.jualRepository.getHead("PJ-1")!!.toFakturPilihan())
        tungguVm { vm.state.barisNotaAsal.isNotEmpty() }
        // Scanning the unit's IMEI puts the line straight into the cart, so no addItem call is
        // made.
        vm.checkBarang("IMEI-1")
        tungguVm { vm.state.cartItems.isNotEmpty() }
        vm.saveTransaction()
        }
        // The customer return makes the unit TERSEDIA again, and deleting the return sets it back
        // to TERJUAL.
        tungguVm { runBlocking { unit.selectById("U-1") }?.status == "TERSEDIA" }
        switcher.returJualRepository.deleteTransaction(vm.state.returHead.noTrx)
        assertEquals("TERJUAL", unit.selectById("U-1")?.status)
    }

    @Test
    fun afterAReturnReturBaruLeavesNoLinesOfTheOldInvoiceToLimitAReturnWithoutInvoice() = runBlocking {
        tenantBaru()
        isiStokAwal()
        jualKopi()
        val vm = ReturJualViewModel(switcher, SessionManager.getInstance())
        kotlinx.coroutines.withContext(vm.scope.giliran) {
        tungguVm { vm.state.returHead.noTrx.isNotBlank() && vm.state.listLokasi.isNotEmpty() }
        vm.onLokasiChange("TK")
        vm.onFakturPotongSelected(switcher.jualRepository.getHead("PJ-1")!!.toFakturPilihan())
        tungguVm { vm.state.barisNotaAsal.isNotEmpty() }
        vm.checkBarang("KOPI")
        tungguVm { vm.state.selectedBarang?.kode == "KOPI" }
        // No qty is set, so the line keeps the view model's default qty.
        vm.addItem()
        vm.saveTransaction()
        tungguVm { vm.state.showList && !vm.state.isLoading }
        // "Retur Baru", then 3 KOPI without invoice: PJ-1 held only 2.
        val lama = vm.state.returHead.id
        vm.toggleView()
        tungguVm { vm.state.returHead.id != lama }
        vm.checkBarang("KOPI")
        tungguVm { vm.state.selectedBarang?.kode == "KOPI" }
        vm.onQtyChange(3.0)
        vm.addItem()
        // Three KOPI are more than PJ-1's 2. A null validation message shows that the old
        // invoice's lines no longer limit a return made without an invoice.
        assertNull(vm.state.pesanValidasiSimpan)
        vm.saveTransaction()
        tungguVm { vm.state.showList && !vm.state.isLoading }
        }
        // Stock at TK: 10 − 2 sold + 1 + 3 returned = 12.
        assertEquals(mapOf("TK" to 12.0), stokDi("KOPI"))
    }

    @Test
    fun aVariantPickedAndNotAddedIsNotCarriedOntoAnotherProductsUnitNorPastReturBaru() = runBlocking {
        tenantBaru()
        isiStokAwal()
        val db = DatabaseHelper.database
        val barang = snr.keikopos.shared.repository.BarangRepository(db)
        barang.saveBarang(snr.keikopos.models.BarangModel("B-HP", "HP", "Ponsel", hpp = 900.0, harga = 1000.0))
        barang.saveBarang(snr.keikopos.models.BarangModel("B-KAOS", "KAOS", "Kaos", hpp = 20000.0))
        db.barangVarianDao().upsert(snr.keikopos.db.entities.BarangVarianEntity("V-1", "KAOS", "Warna", "Mint", stok = 3.0))
        // IMEI-1 terjual (diretur customer), IMEI-2 tersedia (diretur ke pemasok).
        db.barangUnitDao().upsert(snr.keikopos.db.entities.BarangUnitEntity("U-1", "HP", "IMEI-1", hpp = 900.0, status = "TERJUAL"))
        db.barangUnitDao().upsert(snr.keikopos.db.entities.BarangUnitEntity("U-2", "HP", "IMEI-2", hpp = 900.0))
        // Mint is selected below without being added. It must neither attach to the HP unit line
        // that follows nor survive Retur Baru.
        val mint = db.barangVarianDao().selectById("V-1")!!
        // Tiap retur: Mint dipilih tanpa ditambah, lalu HP (daftar unit terbuka tanpa varian) dan unitnya; Mint lagi, Retur Baru, lalu unit discan.
        val jual = ReturJualViewModel(switcher, SessionManager.getInstance())
        kotlinx.coroutines.withContext(jual.scope.giliran) {
        tungguVm { jual.state.returHead.noTrx.isNotBlank() && jual.state.listLokasi.isNotEmpty() }
        jual.onLokasiChange("TK")
        jual.checkBarang("KAOS"); tungguVm { jual.state.selectedBarang?.kode == "KAOS" && jual.state.varianOptions.isNotEmpty() }; jual.selectVarian(mint)
        // Only U-1 is TERJUAL, so it is the single unit offered for a sales return, and no variant
        // is selected when the unit list opens.
        jual.checkBarang("HP"); tungguVm { jual.state.unitOptions.isNotEmpty() }; assertNull(jual.state.selectedVarianId); jual.selectUnit(jual.state.unitOptions.single())
        jual.addItem()
        assertEquals(listOf("Ponsel [IMEI-1]" to null), jual.state.cartItems.map { it.namaBarang to it.varianId })
        jual.checkBarang("KAOS"); tungguVm { jual.state.selectedBarang?.kode == "KAOS" && jual.state.varianOptions.isNotEmpty() }; jual.selectVarian(mint)
        val lama = jual.state.returHead.id
        // Toggling twice goes to the list and back, which produces a new draft id and clears the
        // selected product and variant.
        jual.toggleView(); jual.toggleView()
        tungguVm { jual.state.returHead.id != lama }
        assertNull(jual.state.selectedBarang)
        assertNull(jual.state.selectedVarianId)
        jual.checkBarang("IMEI-1"); tungguVm { jual.state.cartItems.isNotEmpty() }
        assertEquals("Ponsel [IMEI-1]" to null, jual.state.cartItems.single().let { it.namaBarang to it.varianId })
        jual.saveTransaction()
        tungguVm { jual.state.showList && !jual.state.isLoading }
        }
        val beli = ReturBeliViewModel(switcher, SessionManager.getInstance())
        kotlinx.coroutines.withContext(beli.scope.giliran) {
        tungguVm { beli.state.returHead.noTrx.isNotBlank() && beli.state.listLokasi.isNotEmpty() }
        beli.onLokasiChange("TK")
        beli.checkBarang("KAOS"); tungguVm { beli.state.selectedBarang?.kode == "KAOS" && beli.state.varianOptions.isNotEmpty() }; beli.selectVarian(mint)
        // For the purchase return, U-2, the unit still available, is picked by id. The name is cut
        // before " [" so the check does not depend on the unit suffix.
        beli.checkBarang("HP"); tungguVm { beli.state.unitOptions.isNotEmpty() }; assertNull(beli.state.selectedVarianId); beli.selectUnit(beli.state.unitOptions.first { it.id == "U-2" })
        beli.addItem()
        assertEquals(listOf("Ponsel" to null), beli.state.cartItems.map { it.namaBarang.orEmpty().substringBefore(" [") to it.varianId })
        beli.checkBarang("KAOS"); tungguVm { beli.state.selectedBarang?.kode == "KAOS" && beli.state.varianOptions.isNotEmpty() }; beli.selectVarian(mint)
        val lama = beli.state.returHead.id
        beli.toggleView(); beli.toggleView()
        tungguVm { beli.state.returHead.id != lama }
        assertNull(beli.state.selectedBarang)
        assertNull(beli.state.selectedVarianId)
        beli.checkBarang("IMEI-2"); tungguVm { beli.state.cartItems.isNotEmpty() }
        assertEquals("Ponsel" to null, beli.state.cartItems.single().let { it.namaBarang.orEmpty().substringBefore(" [") to it.varianId })
        beli.saveTransaction()
        }
        // U-2 goes back to the supplier and becomes HABIS; U-1 was returned by the customer and is
        // TERSEDIA. Mint's stock stays at 3 because it was never added.
        tungguVm { runBlocking { db.barangUnitDao().selectById("U-2") }?.status == "HABIS" }
        assertEquals("TERSEDIA", db.barangUnitDao().selectById("U-1")?.status)
        assertEquals(3.0, db.barangVarianDao().selectById("V-1")!!.stok, 1e-9)
    }

    @Test
    fun aReturnWithoutCustomerIsSavedAndPrintedWithoutReserved() = runBlocking {
        tenantBaru()
        isiStokAwal()
        val folder = kotlin.io.path.createTempDirectory("struk").toFile()
        SessionManager.getInstance().printerName = folder.path
        // Metode tidak disentuh: layar menampilkan Tunai, retur tersimpan tunai.
        val retur = returJual(null, null, "KOPI" to 1.0).second!!
        assertNull(retur.namaCustomer)
        assertEquals("tunai", retur.metodeBayar)
        val nota = folder.listFiles()!!.single().readText()
        assertTrue("Cust : UMUM" in nota && "RESERVED" !in nota, nota)
    }

    @Test
    fun aCashPurchaseReturnWithoutSupplierPrintsNoCutNorReservedAndItsHistoryRowOpensToItsLines() = runComposeUiTest {
        tenantBaru()
        isiStokAwal()
        runBlocking {
            switcher.beliRepository.saveTransaction(
                BeliHeadModel(noTrx = "BL-1", supplier = "SUP1", tanggal = "2026-12-01 10:00:00", grandTotal = 5000.0, sisa = 5000.0),
                listOf(BeliDetailModel(kodeBarang = "GULA", namaBarang = "Gula Pasir", qty = 10.0, hpp = 500.0, satuan = "KG", lokasi = "TK")),
            )
        }
        val folder = kotlin.io.path.createTempDirectory("faktur").toFile()
        SessionManager.getInstance().fakturPrinterName = folder.path
        // The purchase invoice has no supplier name, so the return's namaSupplier is null, and the
        // untouched method is saved as tunai.
        val retur = returBeli("BL-1", null, "GULA" to 4.0).second!!
        val noTrx = retur.noTrx
        assertNull(retur.namaSupplier)
        assertEquals("tunai", retur.metodeBayar)
        waitUntil(timeoutMillis = 30_000) { folder.listFiles()!!.isNotEmpty() }
        val nota = folder.listFiles()!!.single().readText()
        // A cash return prints no "Potong" line. The note still names the invoice, BL-1.
        assertTrue("BL-1" in nota && "Potong" !in nota && "RESERVED" !in nota, nota)
        setContent { ReturBeliScreen(onBack = {}) }
        onNodeWithText("Riwayat").performClick()
        tunggu(noTrx)
        onNodeWithText("Detail").performClick()
        // The history row's Detail opens the saved line with its qty of 4 and unit KG.
        tunggu("Gula Pasir  4 KG")
    }
}
