/*
 * Tests supplier payments, customer receipts and expedition freight debt through the main window
 * opened on Transaksi. bukaTransaksi prepares a tenant with an Admin cashier and opening stock,
 * runs the test's seeding lambda and composes MainScreen, and pilih picks a value from a dropdown
 * found by content description. Credit invoices are saved through the repositories before the UI
 * opens. The tests then enter amounts, check the refusals and totals shown, and read the remaining
 * balances and history rows back from the DAOs.
 */
package snr.keikopos.feature.transaksi

import snr.keikopos.kolom
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runComposeUiTest
import cafe.adriel.voyager.navigator.Navigator
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.RepositoryHelper
import snr.keikopos.db.entities.UserEntity
import snr.keikopos.feature.MainScreen
import snr.keikopos.feature.NavigationItem
import snr.keikopos.feature.tabs.DocTabs
import snr.keikopos.global.AppState
import snr.keikopos.isiKasir
import snr.keikopos.models.BeliDetailModel
import snr.keikopos.models.BeliHeadModel
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

/** Tenant baru, kasir Admin login, stok awal; main window dibuka di bagian Transaksi. */
@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.bukaTransaksi(siapkan: () -> Unit) {
    // The order matters: session, cashier, login, refresh and stock come first, then siapkan, so
    // seeded documents exist before the window opens; the navigation item is chosen before
    // setContent so MainScreen starts on Transaksi.
    sesiDiBalikLisensi(tenantBaru())
    isiKasir("kasir1" to "rahasia")
    SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
    runBlocking { SessionManager.getInstance().refreshLocalData() }
    DocTabs.reset()
    isiStokAwal()
    siapkan()
    AppState.setSelectedNavigationItem(NavigationItem.Transaksi)
    setContent { Navigator(MainScreen()) }
}

@OptIn(ExperimentalTestApi::class)
private fun ComposeUiTest.pilih(deskripsi: String, opsi: String) {
    // The dropdown is opened by running OnClick on its first child directly; the option is then
    // matched as a substring, so callers can pass a prefix such as "BL-1 · sisa" without the
    // amount.
    onNodeWithContentDescription(deskripsi).onChildren().onFirst().performSemanticsAction(SemanticsActions.OnClick)
    tunggu(opsi)
    onAllNodesWithText(opsi, substring = true).onLast().performClick()
}

@OptIn(ExperimentalTestApi::class)
class HutangPiutangTest {
    /**
     * A getter reads RepositoryHelper.switcher on each use, so it follows the tenant bukaTransaksi
     * sets up instead of one captured when the class was built.
     */
    private val switcher get() = RepositoryHelper.switcher

    /** Dua nota beli kredit dari SUP1: BL-1 sisa 5.000 dan BL-2 sisa 3.000. */
    private fun beliKredit() = runBlocking {
        // The two remaining amounts add up to the supplier balance the screen shows first: 5000 +
        // 3000 = 8000.
        listOf("BL-1" to 5000.0, "BL-2" to 3000.0).forEach { (no, sisa) ->
            switcher.beliRepository.saveTransaction(
                BeliHeadModel(noTrx = no, supplier = "SUP1", namaSupplier = "Pemasok Satu", tanggal = "2026-12-01 10:00:00", lokasi = "TK", grandTotal = sisa, sisa = sisa, isHutangLunas = false),
                listOf(BeliDetailModel(kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", satuan = "PCS", qty = 1.0, hpp = sisa, subTotal = sisa, netto = sisa)),
            )
        }
    }

    /** Dua nota jual kredit ke C1: PJ-1 sisa 3.000 dan PJ-2 sisa 1.500. */
    private fun jualKredit() = runBlocking {
        // Customer C1 is stored before its invoices so the receipt screen can offer it.
        DatabaseHelper.database.customerDao().upsert(snr.keikopos.db.entities.CustomerEntity("C-1", "C1", "Budi"))
        listOf("PJ-1" to 3000.0, "PJ-2" to 1500.0).forEach { (no, sisa) ->
            switcher.jualRepository.saveJual(
                JualHeadModel(no, no, "2026-12-01 10:00:00", customer = "C1", namaCustomer = "Budi", lokasi = "TK", total = sisa, sisa = sisa),
                listOf(JualDetailModel(id = "", idTrx = no, kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = 1.0, harga = sisa, satuan = "PCS", konversi = 1.0, lokasi = "TK", subTotal = sisa)),
            )
        }
    }

    @Test
    fun aSupplierPaymentOfTwoInvoicesCutsTheirRestAndTheSupplierBalanceAndRefusesAnEmptyOrTooLargeAmount() = runComposeUiTest {
        bukaTransaksi { beliKredit() }
        tunggu("Hutang ke supplier.")
        onNodeWithText("Hutang ke supplier.").performClick()
        tunggu("Pembayaran Hutang")
        pilih("Pilih supplier", "SUP1 - Pemasok Satu")
        tunggu("Saldo hutang: Rp 8.000")
        pilih("Pilih faktur", "BL-1 · sisa")
        onNodeWithText("TAMBAH").performClick()
        // An empty amount is refused, then 6000 is refused as more than BL-1's 5000.
        tunggu("Jumlah bayar harus lebih dari 0")
        kolom("Jumlah Bayar").performTextReplacement("6000")
        onNodeWithText("TAMBAH").performClick()
        tunggu("Pembayaran melebihi sisa hutang faktur BL-1")
        kolom("Jumlah Bayar").performTextReplacement("5000")
        onNodeWithText("TAMBAH").performClick()
        // Paying BL-1 in full leaves 8000 − 5000 = 3000.
        tunggu("setelah bayar: Rp 3.000")
        pilih("Pilih faktur", "BL-2 · sisa")
        kolom("Jumlah Bayar").performTextReplacement("1000")
        onNodeWithText("TAMBAH").performClick()
        // 5000 + 1000 gives the 6000 total, and the saved balance becomes 8000 − 6000 = 2000.
        tunggu("Total bayar: Rp 6.000")
        // Pesan peringatan di bawah layar menutupi SIMPAN sampai hilang.
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Pembayaran melebihi", substring = true)).fetchSemanticsNodes().isEmpty() }
        onNodeWithText("SIMPAN").performScrollTo().performClick()
        tunggu("tersimpan")
        tunggu("Saldo hutang: Rp 2.000")

        val db = DatabaseHelper.database
        assertEquals(mapOf("BL-1" to 0.0, "BL-2" to 2000.0), runBlocking { db.beliDao().selectAllHeadList() }.associate { it.noTrx to (it.sisa ?: 0.0) })
        // Sorted by number, BL-1 is flagged paid off (1) and BL-2 is not (0).
        assertEquals(listOf(1, 0), runBlocking { db.beliDao().selectAllHeadList() }.sortedBy { it.noTrx }.map { it.isHutangLunas })
        assertEquals(2000.0, runBlocking { switcher.beliRepository.getSisaHutangSupplier("SUP1") })
        // The wide date range and empty filter return every history row.
        val baris = runBlocking { db.hutangDao().selectRiwayat("2000-01-01", "9999-12-31", "") }
        assertEquals(mapOf("BL-1" to 5000.0, "BL-2" to 1000.0), baris.associate { it.noFaktur.orEmpty() to (it.bayar ?: 0.0) })
        // Both invoice lines share one payment number, so the two payments form a single document.
        assertEquals(1, baris.map { it.noTrx }.distinct().size)
    }

    @Test
    fun aCustomerReceiptOfTwoInvoicesCutsTheirRestAndTheCustomerBalance() = runComposeUiTest {
        bukaTransaksi { jualKredit() }
        tunggu("Tagihan piutang customer.")
        onNodeWithText("Tagihan piutang customer.").performClick()
        tunggu("Penerimaan Piutang")
        pilih("Pilih customer", "C1 - Budi")
        // 3000 + 1500 gives the opening receivable of 4500.
        tunggu("Saldo piutang: Rp 4.500")
        pilih("Pilih faktur", "PJ-1 · sisa")
        kolom("Jumlah Diterima").performTextReplacement("3000")
        onNodeWithText("TAMBAH").performClick()
        tunggu("Total diterima: Rp 3.000")
        pilih("Pilih faktur", "PJ-2 · sisa")
        kolom("Jumlah Diterima").performTextReplacement("500")
        onNodeWithText("TAMBAH").performClick()
        tunggu("Total diterima: Rp 3.500")
        onNodeWithText("SIMPAN").performScrollTo().performClick()
        tunggu("tersimpan")
        // 3000 + 500 received leaves 4500 − 3500 = 1000.
        tunggu("Saldo piutang: Rp 1.000")
        assertEquals(1000.0, runBlocking { switcher.jualRepository.saldoPiutang("C1") })
        val baris = runBlocking { DatabaseHelper.database.piutangDao().selectRiwayat("2000-01-01", "9999-12-31", "") }
        assertEquals(mapOf("PJ-1" to 3000.0, "PJ-2" to 500.0), baris.associate { it.noFaktur.orEmpty() to (it.bayar ?: 0.0) })
    }
}

@OptIn(ExperimentalTestApi::class)
class ExpedisiTest {

    @Test
    fun anExpeditionIsAddedItsFreightDebtFromAPurchaseIsPaidAndAnEmptyOrTooLargePaymentIsRefused() = runComposeUiTest {
        bukaTransaksi {}
        tunggu("Expedisi & ongkir.")
        onNodeWithText("Expedisi & ongkir.").performClick()
        tunggu("Total hutang expedisi")
        onNodeWithText("TAMBAH").performClick()
        tunggu("Expedisi Baru")
        kolom("Nama").performTextReplacement("Cargo Kilat")
        kolom("Telepon").performTextReplacement("0811")
        onNodeWithText("SIMPAN").performClick()
        tunggu("Expedisi Cargo Kilat tersimpan")

        // Nota pembelian dengan ongkir 20.000 yang dihutang ke expedisi itu.
        val db = DatabaseHelper.database
        // The new tenant has only the expedition just saved, so single finds it.
        val exp = runBlocking { db.expedisiDao().selectAllList() }.single()
        runBlocking {
            // The purchase puts 20000 of freight on the expedition as debt, which the pay dialog
            // then shows.
            RepositoryHelper.switcher.beliRepository.saveTransaction(
                BeliHeadModel(noTrx = "BL-9", supplier = "SUP1", tanggal = "2026-12-01 10:00:00", lokasi = "TK", biayaPerolehan = 20000.0,
                    biayaPerolehanHutang = 20000.0, tipeBiayaPerolehan = "HUTANG_EXPEDISI", expedisiId = exp.id),
                listOf(BeliDetailModel(kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", satuan = "PCS", qty = 1.0, hpp = 1000.0, subTotal = 1000.0, netto = 1000.0)),
            )
        }
        onNodeWithContentDescription("Bayar Cargo Kilat").performClick()
        tunggu("Hutang ongkir: Rp 20.000")
        onNodeWithText("BAYAR").performClick()
        // An empty amount is refused, then 25000 is refused as more than the 20000 owed.
        tunggu("Nominal harus lebih dari 0")
        kolom("Nominal").performTextReplacement("25000")
        onNodeWithText("BAYAR").performClick()
        tunggu("Pembayaran melebihi hutang expedisi")
        kolom("Nominal").performTextReplacement("15000")
        onNodeWithText("BAYAR").performClick()
        tunggu("Pembayaran Cargo Kilat tersimpan")
        tunggu("Hutang Rp 5.000")
        // The accepted 15000 leaves 20000 − 15000 = 5000 and is stored as exactly one debt payment
        // row.
        assertEquals(listOf(15000.0), runBlocking { db.hutangExpedisiDao().selectByExpedisi(exp.id) }.map { it.jumlah })
    }
}
