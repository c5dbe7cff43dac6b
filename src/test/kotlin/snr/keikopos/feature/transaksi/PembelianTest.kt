/*
 * Tests the purchase nota in three ways. Desktop UI tests drive PembelianScreen at 1440×900.
 * View-model tests call PembelianViewModel and its extension functions on Dispatchers.Main.
 * Repository tests call BeliRepository directly. All three check stock per location, average and
 * last HPP, supplier and expedition payables, selling-price update prompts, unit import and
 * reports. Each test starts with kasirAdmin on a fresh tenant and isiStokAwal; the numbers below
 * assume KOPI at 10 units with HPP 1000 and a selling price of 1500 at TK. bersihkan clears the
 * location and the two settings that some tests write.
 */
package snr.keikopos.feature.transaksi

import snr.keikopos.kolom
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.assertIsFocused
import snr.keikopos.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.input.key.Key
import snr.keikopos.BagianTransaksi
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.sections.MenuRequest
import snr.keikopos.feature.tabs.DocTabs
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runComposeUiTest
import snr.keikopos.runDesktopComposeUiTest
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import snr.keikopos.data.AppSettingService
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.transaksi.pembelian.PembelianScreen
import snr.keikopos.feature.transaksi.pembelian.PembelianState
import snr.keikopos.feature.transaksi.pembelian.PembelianViewModel
import snr.keikopos.feature.transaksi.pembelian.addItem
import snr.keikopos.feature.transaksi.pembelian.checkBarang
import snr.keikopos.feature.transaksi.pembelian.openEditItem
import snr.keikopos.feature.transaksi.pembelian.simpanPriceUpdate
import snr.keikopos.feature.transaksi.pembelian.batalPriceUpdate
import snr.keikopos.feature.transaksi.pembelian.applyUnitImport
import snr.keikopos.feature.transaksi.pembelian.editHistory
import snr.keikopos.feature.transaksi.pembelian.onUnitFilePicked
import snr.keikopos.feature.transaksi.pembelian.onUnitPasteText
import snr.keikopos.feature.transaksi.pembelian.onHPPChange
import snr.keikopos.feature.transaksi.pembelian.onQtyChange
import snr.keikopos.feature.transaksi.pembelian.pilihSupplier
import snr.keikopos.feature.transaksi.pembelian.removeItem
import snr.keikopos.feature.transaksi.pembelian.saveTransaction
import snr.keikopos.isiKasir
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.toModel
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.shared.hpp.MetodeHppAktif
import snr.keikopos.shared.repository.BeliRepository
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class PembelianTest {

    /**
     * Clears the session location, the HPP method setting and the barcode printer setting, whether
     * or not the test changed them.
     */
    @AfterTest
    fun bersihkan() {
        SessionManager.getInstance().lokasi = ""
        AppSettingService().removeItem(MetodeHppAktif.KUNCI_SETELAN)
        AppSettingService().removeItem(snr.keikopos.data.AppSettingKeys.BARCODE_PRINTER_NAME)
    }

    /**
     * The email returned by tenantBaru is passed to sesiDiBalikLisensi. User id, level and
     * location TK are set before the session is reloaded from the database.
     */
    private fun kasirAdmin(email: String) {
        isiKasir("kasir1" to "rahasia")
        sesiDiBalikLisensi(email)
        SessionManager.getInstance().apply {
            userId = "KASIR1"
            level = "Admin"
            lokasi = "TK"
            runBlocking { muatUlangSesiDariDb() }
        }
    }

    /**
     * Buys 5 KOPI at 2000 less 10% and 10 GULA at 500 on credit through the screen. It then checks
     * stock, HPP, the payable, the label printing and reopening the nota from the history.
     */
    @Test
    fun aCreditPurchaseOfTwoProductsRaisesStockAndCostAndRecordsThePayable() = runDesktopComposeUiTest(1440, 900) {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        // GULA has a variant holding its 20 at TK, and 5 at GD from before it.
        runBlocking {
            snr.keikopos.shared.repository.BarangRepository(DatabaseHelper.database).updateStockAwal("GULA", "GD", 5.0)
            DatabaseHelper.database.barangVarianDao().upsert(snr.keikopos.db.entities.BarangVarianEntity("V-1", "GULA", "Kemasan", "1 KG", stok = 20.0))
        }
        // Points the barcode printer setting at a new temporary directory. bersihkan removes the
        // setting afterwards.
        AppSettingService().setItem(snr.keikopos.data.AppSettingKeys.BARCODE_PRINTER_NAME, kotlin.io.path.createTempDirectory("label").toString())
        setContent { PembelianScreen(onClose = {}) }
        tunggu("FORM NOTA")
        onNodeWithText("FORM NOTA").performClick()
        tunggu("Supplier: 000")
        // The nota starts on supplier 000. SUP1 is picked from the list it opens.
        onNodeWithText("Supplier: 000", substring = true).performClick()
        tunggu("SUP1 — Pemasok Satu")
        onNodeWithText("SUP1 — Pemasok Satu", substring = true).performClick()
        tunggu("Supplier: SUP1")

        kolom("Kode Barang").performTextReplacement("KOPI")
        onNodeWithText("CEK").performClick()
        tunggu("Kopi Bubuk")
        kolom("Qty").performTextReplacement("5")
        kolom("HPP").performTextReplacement("2000")
        kolom("Disc 1 %").performTextReplacement("10")
        onNodeWithText("TAMBAH").performClick()
        // One "Hapus item" button per cart line, so a count of 1 means the KOPI line was added.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasContentDescription("Hapus item")).fetchSemanticsNodes().size == 1 }
        // HPP baru 2000 (dulu 1000): saran harga jual 1500 × 2 = 3000, "Ya" menyimpannya bersama nota.
        tunggu("Update Harga Jual?")
        onNodeWithText("Ya").performClick()
        // The price dialog must close before the next code is entered.
        waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("Update Harga Jual?").fetchSemanticsNodes().isEmpty() }

        kolom("Kode Barang").performTextReplacement("GULA")
        onNodeWithText("CEK").performClick()
        tunggu("Gula Pasir")
        kolom("Qty").performTextReplacement("10")
        kolom("HPP").performTextReplacement("500")
        onNodeWithText("TAMBAH").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasContentDescription("Hapus item")).fetchSemanticsNodes().size == 2 }

        // Kredit: tidak dibayar sekarang, jatuh tempo 30 hari.
        kolom("Tunai").performTextReplacement("0")
        kolom("Jatuh Tempo (hari)").performTextReplacement("30")
        tunggu("Sisa (hutang)")
        onNodeWithText("SIMPAN").performClick()
        // Stok naik di lokasi TK; HPP rata-rata: (10 × 1000 + 5 × 1800) / 15.
        waitUntil(timeoutMillis = 30_000) { stokDi("KOPI") == mapOf("TK" to 15.0) }
        val db = DatabaseHelper.database
        val kopi = runBlocking { db.stockDao().selectByKodeLokasi("KOPI", "TK") }
        assertEquals(19000.0 / 15, kopi?.hpp ?: 0.0, 1e-6)
        // The last HPP is the net unit price: 2000 less 10% = 1800.
        assertEquals(1800.0, kopi?.lastHpp ?: 0.0, 1e-6)
        // The product master's HPP takes the same average as the TK stock row.
        assertEquals(19000.0 / 15, runBlocking { db.barangDao().selectByKode("KOPI") }?.hpp ?: 0.0, 1e-6)
        assertEquals(3000.0, runBlocking { db.barangDao().selectByKode("KOPI") }?.harga)
        // CETAK SEMUA: satu label per unit yang dibeli (5 + 10).
        tunggu("Cetak barcode label?")
        // Offered once the save has finished: GULA, a product with a variant, rose at TK only; GD kept its 5.
        assertEquals(mapOf("GD" to 5.0, "TK" to 30.0), stokDi("GULA"))
        onNodeWithText("CETAK").performClick()
        tunggu("CETAK SEMUA")
        onNodeWithText("CETAK SEMUA").performClick()
        tunggu("15 label barcode dikirim ke printer")
        // Hutang: (10000 − 1000 + 5000) + PPN 11% = 15540, jatuh tempo 30 hari dari tanggal nota.
        val nota = runBlocking { db.beliDao().selectAllHeadList() }.single()
        assertEquals(15540.0, nota.sisa ?: 0.0, 1e-6)
        assertEquals(0, nota.isHutangLunas)
        // The due date is stored as the ISO date 30 days from today.
        assertEquals(java.time.LocalDate.now().plusDays(30).toString(), nota.jTempo)
        // This is the only nota, so the supplier's total payable equals its remaining amount.
        assertEquals(15540.0, runBlocking { BeliRepository(db).getSisaHutangSupplier("SUP1") }, 1e-6)

        // Riwayat memuat nota itu (hutang) dan membukanya lagi untuk diubah.
        tunggu(nota.noTrx)
        tunggu("HUTANG")
        // The first "Edit nota" button belongs to the only nota in the history.
        onAllNodes(hasContentDescription("Edit nota")).onFirst().performClick()
        tunggu("Nota ${nota.noTrx}")
        tunggu("Kopi Bubuk")
        tunggu("Gula Pasir")
    }

    /**
     * Presses Enter on the code field: an unknown code shows "not found" and KOPI loads. Enter
     * then moves focus HPP → Disc 1 → Disc 2 and finally adds the line. 4 × 2000 = 8000.
     */
    @Test
    fun enterChecksTheCodeRefusingOneMissingFromTheMasterAndWalksQtyHppDiscountsToAddTheLine() = runDesktopComposeUiTest(1440, 900) {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        setContent { PembelianScreen(onClose = {}) }
        tunggu("FORM NOTA")
        onNodeWithText("FORM NOTA").performClick()
        kolom("Kode Barang").performTextReplacement("TIDAKADA")
        kolom("Kode Barang").performKeyInput { pressKey(Key.Enter) }
        tunggu("Barang TIDAKADA tidak ditemukan")
        kolom("Kode Barang").performTextReplacement("KOPI")
        kolom("Kode Barang").performKeyInput { pressKey(Key.Enter) }
        tunggu("Kopi Bubuk")
        kolom("Qty").performTextReplacement("4")
        kolom("HPP").performTextReplacement("2000")
        kolom("HPP").performKeyInput { pressKey(Key.Enter) }
        // assertIsFocused fails unless the Enter on HPP moved focus to this field.
        kolom("Disc 1 %").assertIsFocused().performKeyInput { pressKey(Key.Enter) }
        kolom("Disc 2 %").assertIsFocused().performKeyInput { pressKey(Key.Enter) }
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasContentDescription("Hapus item")).fetchSemanticsNodes().size == 1 }
        tunggu("Rp 8.000")
    }

    /**
     * F5 on the code field and the CARI button both open the product finder, and the product
     * picked there is loaded into the form.
     */
    @Test
    fun f5AndTheCariButtonOpenTheProductFinderWhosePickIsAdded() = runDesktopComposeUiTest(1440, 900) {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        snr.keikopos.layarDesktop()
        // Barang baru tanpa stok di lokasi mana pun tetap bisa dicari untuk dibeli.
        runBlocking { snr.keikopos.shared.repository.BarangRepository(DatabaseHelper.database).saveBarang(snr.keikopos.models.BarangModel("B-TEH", "TEH", "Teh Celup", satuan = "PCS", hpp = 300.0)) }
        setContent { PembelianScreen(onClose = {}) }
        tunggu("FORM NOTA")
        onNodeWithText("FORM NOTA").performClick()
        // The click focuses the field so that the F5 key event reaches it.
        kolom("Kode Barang").performClick().performKeyInput { pressKey(Key.F5) }
        tunggu("KOPI BUBUK")
        onNodeWithText("KOPI BUBUK").performClick()
        tunggu("Kopi Bubuk")
        onNodeWithText("TAMBAH").performClick()
        onNodeWithText("CARI").performClick()
        tunggu("TEH CELUP")
        onNodeWithText("TEH CELUP").performClick()
        tunggu("Teh Celup")
        onNodeWithText("TAMBAH").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasContentDescription("Hapus item")).fetchSemanticsNodes().size == 2 }
    }

    /**
     * Reopens and re-saves a nota whose line carries ongkir. The line HPP, the DO number and the
     * stock's average HPP must all come out unchanged.
     */
    @Test
    fun reSavingAnEditedNotaWithOngkirKeepsItsLineAndStockHpp() = runBlocking {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        val db = DatabaseHelper.database
        val kilat = snr.keikopos.db.entities.ExpedisiEntity("EXP-1", "Kilat Cargo")
        db.expedisiDao().upsert(kilat)
        // 2 KOPI @1000 dengan ongkir 5.000: HPP baris 1000 + 5000 / 2.
        snr.keikopos.feature.laporan.simpanBeliKopi(kilat)
        // The DO number is written straight into the stored head to check that the re-save keeps
        // it.
        db.beliDao().upsertHead(db.beliDao().selectAllHeadList().single().copy(noDo = "DO-5"))
        val head = db.beliDao().selectAllHeadList().single()
        // The stock HPP is read before the re-save and compared after it.
        val hppStok = db.stockDao().selectByKodeLokasi("KOPI", "TK")?.hpp
        val vm = PembelianViewModel(snr.keikopos.db.RepositoryHelper.switcher, SessionManager.getInstance())
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            vm.muatData()
            vm.editHistory(head.toModel())
            // editHistory fills the cart asynchronously, so the loop polls until lines appear.
            withTimeout(10_000) { while (vm.state.cartItems.isEmpty()) delay(50) }
            vm.saveTransaction()
            withTimeout(30_000) { while (vm.state.toastMessage != "Transaksi berhasil disimpan") delay(50) }
        }
        // Still 1000 + 5000 / 2 = 3500: the ongkir is not added a second time.
        assertEquals(3500.0, db.beliDao().selectDetails(head.noTrx).single().hpp ?: 0.0, 1e-6)
        assertEquals("DO-5", db.beliDao().selectHeadByNoTrx(head.noTrx)?.noDo)
        // HPP rata-rata stok: nota lama keluar dari rata-rata sebelum yang baru masuk.
        assertEquals(hppStok ?: 0.0, db.stockDao().selectByKodeLokasi("KOPI", "TK")?.hpp ?: -1.0, 1e-6)
        // Laporan By Nota dan Head Detail: harga beli 1.000 (tanpa ongkir), 2 × 1.000 = subtotal 2.000.
        val hari = java.time.LocalDate.now().toString()
        val sumber = snr.keikopos.db.RepositoryHelper.switcher.sumberDataLaporan
        for (laporan in listOf(snr.keikopos.feature.laporan.pembelian.generatePembelianByNota(hari, hari, "", sumber) { it.toString() },
            snr.keikopos.feature.laporan.pembelian.generatePembelianHeadDetail(hari, hari, "", sumber) { it.toString() })) {
            // Both reports must give the same four cells from their single detail row: qty 2,
            // price 1000, 0 in column 5 and subtotal 2000.
            assertEquals(listOf("2.0", "1000.0", "0.0", "2000.0"), laporan.groups.single().detailRows.single().let { listOf(it[2], it[4], it[5], it[6]) })
        }
    }

    /**
     * Saves a credit nota, pays 500 against it, then re-saves it unchanged, with an extra line,
     * and as cash. After each save it checks the nota's remaining amount and the supplier's
     * payable.
     */
    @Test
    fun aReSavedCreditNotaKeepsTheDebtPaidSinceAndOwesARiseInItsTotalOnTop() = runBlocking {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        val db = DatabaseHelper.database
        val vm = PembelianViewModel(snr.keikopos.db.RepositoryHelper.switcher, SessionManager.getInstance())
        suspend fun simpan() {
            // The old toast is cleared so the wait below sees the message from this save.
            vm.state = vm.state.copy(toastMessage = null)
            vm.saveTransaction()
            withTimeout(30_000) { while (vm.state.toastMessage != "Transaksi berhasil disimpan") delay(50) }
        }
        suspend fun tambah(kode: String, qty: Double, hpp: Double) {
            // Loads the product from the database as the selected item, then sets qty and HPP and
            // adds the line.
            vm.state = vm.state.copy(selectedBarang = db.barangDao().selectByKode(kode)?.toModel())
            onQtyChange(vm, qty); onHPPChange(vm, hpp); addItem(vm)
        }
        // Opens the only stored nota for editing and waits until its lines are in the cart.
        suspend fun bukaLagi(): BeliHeadModel = db.beliDao().selectAllHeadList().single().toModel().also {
            vm.editHistory(it)
            withTimeout(10_000) { while (vm.state.cartItems.isEmpty()) delay(50) }
        }
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            vm.muatData()
            pilihSupplier(vm, snr.keikopos.models.SupplierModel("S-1", "SUP1", "Pemasok Satu"))
            tambah("KOPI", 2.0, 1000.0)
            vm.onMetodeBayarChange("kredit")
            simpan()
        }
        val nota = db.beliDao().selectAllHeadList().single()
        // Nota membawa lokasi form (lokasi kasir TK); hutang di samping supplier dibaca lagi sesudah simpan.
        assertEquals("TK", nota.lokasi)
        assertEquals(nota.sisa ?: 0.0, vm.state.listSupplier.single { it.kode == "SUP1" }.saldo ?: 0.0, 1e-6)
        // Records a 500 cash payment against this nota through the payable repository.
        snr.keikopos.db.RepositoryHelper.switcher.hutangRepository.simpan(listOf(snr.keikopos.models.HutangModel("SUP1", "Pemasok Satu",
            tanggal = "${java.time.LocalDate.now()} 10:00:00", bayar = 500.0, tunai = 500.0, beliId = nota.noTrx, noFaktur = nota.noTrx)))
        // Disimpan ulang tanpa perubahan: pembayaran 500 tetap memotong hutangnya.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            bukaLagi()
            // On reopening, the form's remaining amount is already net of the 500 paid.
            assertEquals((nota.sisa ?: 0.0) - 500.0, vm.state.sisa, 1e-6)
            simpan()
        }
        assertEquals((nota.sisa ?: 0.0) - 500.0, db.beliDao().selectHeadByNoTrx(nota.noTrx)?.sisa ?: 0.0, 1e-6)
        // Total naik (satu baris GULA): hutang = sisa tadi + kenaikannya.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { bukaLagi(); tambah("GULA", 1.0, 500.0); simpan() }
        val baru = db.beliDao().selectHeadByNoTrx(nota.noTrx)
        // With a remaining amount S and a total rising by D, the new remaining amount is S - 500 +
        // D.
        assertEquals((nota.sisa ?: 0.0) - 500.0 + (baru?.grandTotal ?: 0.0) - (nota.grandTotal ?: 0.0), baru?.sisa ?: 0.0, 1e-6)
        assertEquals(baru?.sisa ?: 0.0, BeliRepository(db).getSisaHutangSupplier("SUP1"), 1e-6)
        assertEquals(0, baru?.isHutangLunas)
        // Dibuka lagi dan dibayar TUNAI: yang dibayar hanya yang masih terhutang; nota LUNAS dengan sisa 0.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) { bukaLagi(); vm.onMetodeBayarChange("tunai"); simpan() }
        val lunas = db.beliDao().selectHeadByNoTrx(nota.noTrx)
        // The cash paid equals exactly what was still owed, and the remaining amount drops to 0.
        assertEquals(listOf(baru?.sisa ?: -1.0, 0.0), listOf(lunas?.tunai ?: 0.0, lunas?.sisa ?: -1.0))
        assertEquals(1, lunas?.isHutangLunas)
        assertEquals(0.0, BeliRepository(db).getSisaHutangSupplier("SUP1"), 1e-6)
        val hari = java.time.LocalDate.now().toString()
        // The by-nota report for location TK holds one group, from the single nota.
        assertEquals(1, snr.keikopos.feature.laporan.pembelian.generatePembelianByNota(hari, hari, "TK", snr.keikopos.db.RepositoryHelper.switcher.sumberDataLaporan) { it.toString() }.groups.size)
    }

    /**
     * Changing the HPP of an edited line asks about the selling price. A later "Tidak" or removing
     * the line must stop that pending price from being saved.
     */
    @Test
    fun aBuyingPriceChangedOnAnEditedLineAsksAndRemovingTheLineOrALaterTidakDropsItsPriceUpdate() = runBlocking {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        snr.keikopos.shared.repository.BarangRepository(DatabaseHelper.database)
            .saveBarang(snr.keikopos.models.BarangModel("B-TEH", "TEH", "Teh Celup", satuan = "PCS", hpp = 4000.0, harga = 6000.0, supplier = "SUP1"))
        val vm = PembelianViewModel(snr.keikopos.db.RepositoryHelper.switcher, SessionManager.getInstance())
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            vm.muatData()
            // KOPI and GULA are added at their master HPP, so no price prompt appears.
            for (kode in listOf("KOPI", "GULA")) {
                vm.onKodeInputChange(kode)
                checkBarang(vm)
                withTimeout(10_000) { while (vm.state.selectedBarang?.kode != kode) delay(50) }
                addItem(vm)
            }
            assertEquals(false, vm.state.showPriceUpdateModal)
            // Baris KOPI diubah ke HPP 1200 (HPP barang 1000): ditanya, "Ya" menunda harga barunya ke simpan.
            openEditItem(vm, 0)
            withTimeout(10_000) { while (vm.state.editItemIndex != 0) delay(50) }
            onHPPChange(vm, 1200.0)
            addItem(vm)
            assertTrue(vm.state.showPriceUpdateModal)
            simpanPriceUpdate(vm)
            withTimeout(10_000) { while (vm.state.pendingBarangUpdates.isEmpty()) delay(50) }
            // GULA: "Ya" pada HPP 800, lalu HPP dibetulkan ke 600 dan "Tidak": harga jualnya tetap.
            for ((hpp, ya) in listOf(800.0 to true, 600.0 to false)) {
                openEditItem(vm, 1)
                withTimeout(10_000) { while (vm.state.editItemIndex != 1) delay(50) }
                onHPPChange(vm, hpp)
                addItem(vm)
                assertTrue(vm.state.showPriceUpdateModal)
                if (ya) {
                    simpanPriceUpdate(vm)
                    withTimeout(10_000) { while (vm.state.pendingBarangUpdates.none { it.kode == "GULA" }) delay(50) }
                } else batalPriceUpdate(vm)
            }
            // Index 0 is the KOPI line, added first, so its pending price update must go with it.
            removeItem(vm, 0)
            // TEH 6.000 dengan HPP 4.000 → 4.400: saran 6.000 × 4.400 / 4.000 = 6.600.
            vm.onKodeInputChange("TEH")
            checkBarang(vm)
            withTimeout(10_000) { while (vm.state.selectedBarang?.kode != "TEH") delay(50) }
            onHPPChange(vm, 4400.0)
            addItem(vm)
            assertEquals(6600.0, vm.state.newHargaJual)
            // "Tidak" for TEH, so its price stays at 6000.
            batalPriceUpdate(vm)
            vm.saveTransaction()
            withTimeout(30_000) { while (vm.state.toastMessage != "Transaksi berhasil disimpan") delay(50) }
        }
        val barang = snr.keikopos.shared.repository.BarangRepository(DatabaseHelper.database)
        // KOPI keeps 1500 because its line was removed before saving.
        assertEquals(1500.0, barang.getBarangByKode("KOPI")?.harga)
        // GULA keeps its old price: the later "Tidak" dropped the update accepted at 800.
        assertEquals(700.0, barang.getBarangByKode("GULA")?.harga)
        // Netto baris GULA yang diubah ikut HPP barunya (1 @600), seperti baris baru.
        val db = DatabaseHelper.database
        assertEquals(600.0, db.beliDao().selectDetails(db.beliDao().selectAllHeadList().single().noTrx).single { it.kodeBarang == "GULA" }.netto)
    }

    /**
     * Saves nota BL-9 for 2 KOPI through the repository, then uses the history grid to expand it,
     * delete it (stock 12 → 10) and restore it (back to 12).
     */
    @Test
    fun theHistoryGridOpensANotasLinesAndDeletesAndRestoresIt() = runDesktopComposeUiTest(1440, 900) {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        // Local date-time to the second, with the 'T' replaced by a space.
        val sekarang = java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ')
        val baris = BeliDetailModel(kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 2.0, hpp = 1000.0, lokasi = "TK")
        runBlocking { BeliRepository(DatabaseHelper.database).saveTransaction(BeliHeadModel(noTrx = "BL-9", supplier = "SUP1", noDo = "DO-5", tanggal = sekarang, lokasi = "TK"), listOf(baris)) }
        setContent { PembelianScreen(onClose = {}) }
        tunggu("BL-9")
        onNodeWithText("BL-9").performClick()
        // Baris anak: badge nota dan rincian barangnya.
        tunggu("No. DO: DO-5")
        tunggu("Kopi Bubuk")
        onNode(hasContentDescription("Hapus nota")).performClick()
        waitUntil(timeoutMillis = 30_000) { stokDi("KOPI") == mapOf("TK" to 10.0) }
        // Turning on the toggle shows deleted notas, which carry the DELETED badge.
        onNode(isToggleable()).performClick()
        tunggu("DELETED")
        onNode(hasContentDescription("Pulihkan nota")).performClick()
        waitUntil(timeoutMillis = 30_000) { stokDi("KOPI") == mapOf("TK" to 12.0) }
    }

    /**
     * Ongkir of 3000 added to the bill as an expedition debt for Kilat Cargo must show up as that
     * expedition's payable.
     */
    @Test
    fun anOngkirOwedToAnExpeditionOnTheFormBecomesThatExpeditionsDebt() = runDesktopComposeUiTest(1440, 900) {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        val db = DatabaseHelper.database
        runBlocking { db.expedisiDao().upsert(snr.keikopos.db.entities.ExpedisiEntity("EXP-1", "Kilat Cargo")) }
        setContent { PembelianScreen(onClose = {}) }
        tunggu("FORM NOTA")
        onNodeWithText("FORM NOTA").performClick()
        kolom("Kode Barang").performTextReplacement("KOPI")
        onNodeWithText("CEK").performClick()
        tunggu("Kopi Bubuk")
        onNodeWithText("TAMBAH").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasContentDescription("Hapus item")).fetchSemanticsNodes().size == 1 }
        kolom("Ongkir").performTextReplacement("3000")
        // Chooses to add the ongkir to the bill, then selects the expedition-debt option and the
        // expedition.
        onNodeWithText("Tambah ke tagihan").performClick()
        onNodeWithText("HUTANG_EXPEDISI").performClick()
        onNodeWithText("Expedisi: —").performClick()
        tunggu("Kilat Cargo")
        onNodeWithText("Kilat Cargo").performClick()
        tunggu("Expedisi: Kilat Cargo")
        onNodeWithText("SIMPAN").performClick()
        // Hutang expedisi yang ditampilkan layar Expedisi (dibayar di sana).
        waitUntil(timeoutMillis = 30_000) { runBlocking { db.expedisiDao().sumTagihan("EXP-1") } == 3000.0 }
    }

    @Test
    fun theFinalDiscountIsSharedOverTheNetSubtotalSoTheDppKeepsOnlyItsShare() {
        // Line 1000 less item discount 100 leaves 900, all of it BKP: a final discount of 90 leaves a DPP of 810.
        val s = PembelianState(inputTipePpn = "EXCLUDED", beliHead = BeliHeadModel(discAkhir = 90.0),
            cartItems = listOf(BeliDetailModel(bkp = 1, subTotal = 1000.0, subDiscount = 100.0)))
        assertEquals(810.0, s.dpp, 0.001)
    }

    /**
     * A credit purchase with no supplier chosen is refused with a warning and switched to full
     * cash. Nothing is saved, so the stock stays at 10.
     */
    @Test
    fun aCreditPurchaseFromTheGeneralSupplierIsRefusedAndTurnedIntoCash() = runBlocking {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        val vm = PembelianViewModel(snr.keikopos.db.RepositoryHelper.switcher, SessionManager.getInstance())
        // Seperti di layar: data awal termuat dulu, dan keadaan diubah di thread UI.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Main) {
            vm.muatData()
            vm.state = vm.state.copy(selectedBarang = snr.keikopos.models.BarangModel("B-KOPI", "KOPI", "Kopi Bubuk", satuan = "PCS"))
            onQtyChange(vm, 2.0)
            onHPPChange(vm, 1000.0)
            addItem(vm)
            vm.onMetodeBayarChange("kredit")
            vm.saveTransaction()
            // The save stops at the warning, so the loop waits for the toast level rather than a
            // success message.
            withTimeout(10_000) { while (vm.state.toastLevel != snr.keikopos.global.ToastLevel.Warning) delay(50) }
        }
        assertEquals(
            "Supplier UMUM tidak bisa hutang. Nota dijadikan tunai penuh — pilih supplier dulu kalau memang mau hutang.",
            vm.state.toastMessage,
        )
        // Tunai penuh = total bayar termasuk PPN, sehingga simpan berikutnya tidak ditolak lagi.
        assertEquals(vm.state.totalBayar, vm.state.beliHead.tunai)
        assertEquals(0.0, vm.state.sisa, 1e-9)
        // noTrx is asserted non-null. No head with that number exists, so the refused save wrote
        // nothing.
        assertNull(DatabaseHelper.database.beliDao().selectHeadByNoTrx(vm.state.beliHead.noTrx!!))
        assertEquals(mapOf("TK" to 10.0), stokDi("KOPI"))
    }

    /**
     * Under the TERAKHIR method the product cost becomes the net price. A re-save replaces the old
     * quantity instead of adding to it, and deleting the nota reverses its stock.
     */
    @Test
    fun theLastPriceMethodSetsTheProductCostToTheNetPriceAndDeletingReversesTheStock() = runBlocking {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        AppSettingService().setItem(MetodeHppAktif.KUNCI_SETELAN, "TERAKHIR")
        val db = DatabaseHelper.database
        val repo = BeliRepository(db)
        val baris = BeliDetailModel(kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 10.0, hpp = 1600.0, discount = 100.0, lokasi = "TK")
        repo.saveTransaction(BeliHeadModel(noTrx = "BL-1", supplier = "SUP1", tanggal = "2026-12-01 10:00:00", sisa = 0.0), listOf(baris))
        // 1600 less a discount of 100 = 1500.
        assertEquals(1500.0, db.barangDao().selectByKode("KOPI")?.hpp ?: 0.0, 1e-6)
        // The stock row still averages: (10 × 1000 + 10 × 1500) / 20 = 1250.
        assertEquals(1250.0, db.stockDao().selectByKodeLokasi("KOPI", "TK")?.hpp ?: 0.0, 1e-6)
        assertEquals(mapOf("TK" to 20.0), stokDi("KOPI"))
        // Menyimpan ulang nota yang sama tidak menggandakan stok.
        repo.saveTransaction(BeliHeadModel(noTrx = "BL-1", supplier = "SUP1", tanggal = "2026-12-01 10:00:00"), listOf(baris.copy(qty = 4.0)))
        // 10 + 4 = 14: the earlier 10 units are removed before the new 4 are added.
        assertEquals(mapOf("TK" to 14.0), stokDi("KOPI"))
        repo.deleteTransaction("BL-1")
        assertEquals(mapOf("TK" to 10.0), stokDi("KOPI"))
        // The deleted nota stays stored and is marked isDeleted = 1.
        assertTrue(db.beliDao().selectHeadByNoTrx("BL-1")?.isDeleted == 1)
    }

    /**
     * Imports a unit list from an xlsx file into a nota and saves it, checking the line, the
     * stored units and the stock. A second import of the same file into a new nota must add
     * nothing, and pasted text must be read the same way.
     */
    @Test
    fun aUnitListImportedFromAFileBecomesALineWithItsImeiUnitsOnSave() = runBlocking {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        val berkas = kotlin.io.path.createTempFile(suffix = ".xlsx").toFile()
        org.apache.poi.xssf.usermodel.XSSFWorkbook().use { wb ->
            val sh = wb.createSheet("Unit Import")
            // Numbers become numeric cells and everything else becomes a string cell, so
            // "1,250.50" is stored as text.
            fun baris(r: Int, vararg isi: Any) = sh.createRow(r).also { row ->
                isi.forEachIndexed { i, v -> if (v is Number) row.createCell(i).setCellValue(v.toDouble()) else row.createCell(i).setCellValue(v.toString()) }
            }
            baris(0, "No.DO", "DO-77", "Supplier", "Pemasok Satu")
            baris(1, "Kode Barang", "KOPI", "Nama Barang", "Kopi Bubuk", "Harga", 1200)
            baris(3, "Barcode", "Nama Unit", "Qty", "Harga")
            baris(4, "IMEI-001", "Unit satu", 1)
            baris(5, "IMEI-002", "Unit dua", 1, "1,250.50")
            berkas.outputStream().use { wb.write(it) }
        }
        // Waits for the supplier list to load, opens the file, waits for the preview, hands its
        // data to lihat and then applies the import.
        suspend fun impor(vm: PembelianViewModel = PembelianViewModel(snr.keikopos.db.RepositoryHelper.switcher, SessionManager.getInstance()), lihat: (snr.keikopos.feature.transaksi.pembelian.unit.UnitImportData) -> Unit = {}) = vm.also {
            withTimeout(10_000) { while (vm.state.listSupplier.isEmpty()) delay(50) }
            vm.onUnitFilePicked(berkas.path)
            withTimeout(10_000) { while (!vm.state.showUnitImportPreview) delay(50) }
            lihat(vm.state.textileImportData!!)
            vm.applyUnitImport()
        }
        // Baris impor dihapus (GULA ditambah sesudahnya tetap) lalu file yang sama diimpor lagi:
        // unitnya belum di nota maupun di stok, dan baris barunya tidak menimpa GULA.
        val vm = impor()
        // GULA 3 @ 500 is set straight into the form state and then added as a line.
        vm.state = vm.state.copy(selectedBarang = DatabaseHelper.database.barangDao().selectByKode("GULA")!!.toModel(), inputQty = 3.0, inputHPP = 500.0)
        addItem(vm)
        removeItem(vm, 0)
        impor(vm)
        val baris = vm.state.cartItems.single { it.kodeBarang == "KOPI" }
        assertEquals("KOPI", baris.kodeBarang)
        assertEquals(2.0, baris.qty)
        // 2 units × 1200 for KOPI plus 3 × 500 for GULA.
        assertEquals(2400.0 + 1500.0, vm.state.subtotalAll, 1e-9)
        // The supplier name from the sheet resolves to code SUP1.
        assertEquals("SUP1", vm.state.beliHead.supplier)
        assertEquals("DO-77", vm.state.inputNoDo)
        vm.saveTransaction()
        withTimeout(10_000) { while (vm.state.toastMessage != "Transaksi berhasil disimpan") delay(50) }
        val head = DatabaseHelper.database.beliDao().selectAllHeadList().single()
        val noTrx = head.noTrx
        // Nota tunai: baris impor ikut terbayar tunai, bukan jadi hutang.
        assertEquals(0.0, head.sisa)
        val unit = DatabaseHelper.database.barangUnitDao().selectByBarang("KOPI")
        assertEquals(listOf("IMEI-001", "IMEI-002"), unit.map { it.barcode }.sorted())
        assertTrue(unit.all { it.noTrxBeli == noTrx && it.status == "TERSEDIA" && it.noDo == "DO-77" && it.lokasi == "TK" })
        // 10 + the 2 imported units = 12.
        assertEquals(mapOf("TK" to 12.0), stokDi("KOPI"))
        assertEquals(listOf("GULA", "KOPI"), DatabaseHelper.database.beliDao().selectDetails(noTrx).mapNotNull { it.kodeBarang }.sorted())
        // Impor ulang file yang sama ke nota baru: preview-nya memperingatkan kedua barcode yang sudah
        // di database, dan unitnya sudah di stok, jadi tanpa qty maupun unit.
        val ulang = impor { data ->
            assertEquals(listOf(null, 1250.5), data.units.map { it.harga })
            // A separate Compose test inside the callback shows the preview and waits for the
            // duplicate-barcode warning.
            runComposeUiTest {
                setContent { snr.keikopos.feature.transaksi.pembelian.unit.UnitImportPreview(data, {}, {}) }
                tunggu("⚠ 2 barcode sudah ada di database")
            }
        }
        assertTrue(ulang.state.cartItems.isEmpty() && ulang.state.cartUnits.values.all { it.isEmpty() })
        // Tempelan Excel yang tampil "1,250.50" (koma ribuan, titik desimal): harga unitnya terbaca.
        ulang.onUnitPasteText("Kode Barang\tKOPI\nBarcode\tNama\tQty\tHarga\nIMEI-003\tUnit tiga\t1\t1,250.50")
        assertEquals(1250.5, ulang.state.textileImportData!!.units.single().harga)
    }

    /**
     * Opens Purchase Order from the card menu, orders 6 KOPI from the stock-per-supplier list,
     * turns the order into a nota and saves it.
     */
    @Test
    fun aPurchaseOrderPickedFromSupplierStockOpensAsANotaAndSavesIntoStock() = runComposeUiTest {
        kasirAdmin(tenantBaru())
        isiStokAwal()
        DocTabs.reset()
        setContent {
            // Menu kartu, atau tab yang aktif memenuhi layar.
            DocTabs.openTabs.firstOrNull { it.id == DocTabs.activeTabId }?.let { tab -> tab.content(tab.key) }
                ?: BagianTransaksi()
        }
        tunggu("Purchase Order")
        // The menu request runs once the UI is idle and opens Purchase Order as a tab.
        runOnIdle { MenuRequest.open(NavigationItem.Transaksi, "Purchase Order") }
        tunggu("Stok per Supplier")
        tunggu("Kopi Bubuk")
        onNode(hasContentDescription("Pesan KOPI")).performTextReplacement("6")
        onNodeWithText("BUAT NOTA PEMBELIAN (1)").performClick()
        tunggu("Supplier: SUP1")
        tunggu("Kopi Bubuk")
        onNodeWithText("SIMPAN").performClick()
        // 10 + the 6 ordered = 16.
        waitUntil(timeoutMillis = 30_000) { stokDi("KOPI") == mapOf("TK" to 16.0) }
        val nota = runBlocking { DatabaseHelper.database.beliDao().selectAllHeadList() }.single()
        assertEquals("SUP1", nota.supplier)
        // 6 × 1000 plus 11% PPN = 6660.
        assertEquals(6000.0 * 1.11, nota.grandTotal ?: 0.0, 1e-6)
        DocTabs.reset()
    }
}
