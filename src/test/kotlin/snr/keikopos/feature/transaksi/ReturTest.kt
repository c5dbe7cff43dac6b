package snr.keikopos.feature.transaksi

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.runComposeUiTest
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
import snr.keikopos.feature.transaksi.returjual.ReturJualScreen
import snr.keikopos.feature.transaksi.returjual.muatNotaJualAsal
import snr.keikopos.feature.transaksi.returjual.simpanReturJual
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

@OptIn(ExperimentalTestApi::class)
class ReturTest {
    private val switcher get() = RepositoryHelper.switcher

    /** Nota jual PJ-1 ke customer C1: 2 KOPI @1500 dari TK, belum dibayar (sisa 3000). */
    private fun jualKopi(unitId: String? = null) = runBlocking {
        switcher.jualRepository.saveJual(
            JualHeadModel("PJ-1", "PJ-1", "2026-12-01 10:00:00", customer = "C1", namaCustomer = "Budi", lokasi = "TK", total = 3000.0, sisa = 3000.0),
            listOf(JualDetailModel(id = "", idTrx = "PJ-1", kodeBarang = "KOPI", namaBarang = "Kopi Bubuk", qty = if (unitId == null) 2.0 else 1.0, harga = 1500.0,
                satuan = "PCS", konversi = 1.0, lokasi = "TK", subTotal = 3000.0, unitId = unitId)),
        )
    }

    @Test
    fun aSalesReturnOfOneLinePickedFromTheInvoiceBringsTheStockBackAndPrintsItsNote() = runComposeUiTest {
        sesiDiBalikLisensi(tenantBaru())
        isiKasir("kasir1" to "rahasia")
        SessionManager.getInstance().simpanLoginKasir(UserEntity("KASIR1", "KASIR1", "kasir1", "rahasia", "Admin"), "rahasia", ingat = false)
        runBlocking { SessionManager.getInstance().refreshLocalData() }
        DocTabs.reset()
        isiStokAwal()
        jualKopi()
        assertEquals(mapOf("TK" to 8.0), stokDi("KOPI"))
        val folder = kotlin.io.path.createTempDirectory("struk").toFile()
        SessionManager.getInstance().printerName = folder.path
        snr.keikopos.global.AppState.setSelectedNavigationItem(snr.keikopos.feature.NavigationItem.Transaksi)
        setContent { Navigator(MainScreen()) }
        tunggu("Retur barang customer.")
        onNodeWithText("Retur barang customer.").performClick()
        tunggu("No. Nota Jual")
        isi("No. Nota Jual", "PJ-1")
        onNodeWithText("Cari Faktur").performClick()
        tunggu("Nota PJ-1 dimuat")
        tunggu("Budi")
        isi("Qty retur", "1")
        onNodeWithText("Simpan").performClick()
        tunggu("berhasil disimpan")
        assertEquals(mapOf("TK" to 9.0), stokDi("KOPI"))
        val nota = folder.listFiles()!!.single().readText()
        assertTrue("RETUR PENJUALAN" in nota && "Kopi Bubuk" in nota && "Budi" in nota, nota)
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
        assertEquals(mapOf("TK" to 30.0), stokDi("GULA"))
        val folder = kotlin.io.path.createTempDirectory("faktur").toFile()
        SessionManager.getInstance().fakturPrinterName = folder.path
        setContent { ReturBeliScreen(onBack = {}) }
        isi("No. Nota Beli", "BL-1")
        onNodeWithText("Cari Faktur").performClick()
        tunggu("Nota BL-1 dimuat")
        isi("Qty retur", "4")
        onNodeWithText("Potong Nota").performClick()
        onNodeWithText("Simpan").performClick()
        tunggu("berhasil disimpan")
        assertEquals(mapOf("TK" to 26.0), stokDi("GULA"))
        assertEquals(3000.0, runBlocking { DatabaseHelper.database.beliDao().selectHeadByNoTrx("BL-1") }!!.sisa!!, 1e-9)
        val nota = folder.listFiles()!!.single().readText()
        assertTrue("NOTA RETUR PEMBELIAN" in nota && "Gula Pasir" in nota && "Pemasok Satu" in nota, nota)
    }

    @Test
    fun returningMoreOfAUnitThanTheInvoiceSoldIsRefusedAndNothingIsSaved() = runBlocking {
        tenantBaru()
        isiStokAwal()
        jualKopi(unitId = "U-1")
        val (faktur, baris) = assertNotNull(muatNotaJualAsal(switcher, "PJ-1"))
        val hasil = simpanReturJual(switcher, faktur, baris, listOf(2.0), "tunai", "TK", "KASIR")
        assertNull(hasil.head)
        assertTrue(hasil.pesan!!.startsWith("Qty retur melebihi qty pada nota asal: Kopi Bubuk (di nota 1)"), hasil.pesan)
        assertEquals(mapOf("TK" to 9.0), stokDi("KOPI"))
        assertEquals(0, switcher.returJualRepository.getPagedHistory("", 1, 10, "2000-01-01", "9999-12-31", false).total)
    }

    @Test
    fun returningMoreOfAPlainLineThanTheInvoiceHasLeftAfterAnEarlierReturnIsRefused() = runBlocking {
        tenantBaru()
        isiStokAwal()
        jualKopi()
        val (faktur, baris) = assertNotNull(muatNotaJualAsal(switcher, "PJ-1"))
        assertNotNull(simpanReturJual(switcher, faktur, baris, listOf(1.0), "tunai", "TK", "KASIR").head)
        val hasil = simpanReturJual(switcher, faktur, baris, listOf(2.0), "tunai", "TK", "KASIR")
        assertNull(hasil.head)
        assertTrue(hasil.pesan!!.startsWith("Qty retur melebihi qty pada nota asal: Kopi Bubuk (di nota 1)"), hasil.pesan)
        assertEquals(mapOf("TK" to 9.0), stokDi("KOPI"))
    }

    @Test
    fun aCashReturnPaysItsValueBackAndLeavesTheInvoiceBalanceWhileACutLowersIt() = runBlocking {
        tenantBaru()
        isiStokAwal()
        jualKopi()
        val (faktur, baris) = assertNotNull(muatNotaJualAsal(switcher, "PJ-1"))
        val sisa = { runBlocking { DatabaseHelper.database.jualDao().selectHeadByNoTrx("PJ-1") }!!.sisa }
        val tunai = simpanReturJual(switcher, faktur, baris, listOf(1.0), "tunai", "TK", "KASIR").head!!
        assertEquals(1500.0, tunai.tunai!!, 1e-9)
        assertEquals(3000.0, sisa(), 1e-9)
        val potong = simpanReturJual(switcher, faktur, baris, listOf(1.0), "potong_nota", "TK", "KASIR").head!!
        assertEquals(0.0, potong.tunai!!, 1e-9)
        assertEquals(1500.0, sisa(), 1e-9)
    }

    @Test
    fun aDeletedReturnIsListedWithTheDeletedAndRestoringItAppliesItAgain() = runComposeUiTest {
        tenantBaru()
        isiStokAwal()
        jualKopi()
        val (faktur, baris) = runBlocking { muatNotaJualAsal(switcher, "PJ-1") }!!
        val noTrx = runBlocking { simpanReturJual(switcher, faktur, baris, listOf(1.0), "potong_nota", "TK", "KASIR") }.head!!.noTrx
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
        assertEquals(mapOf("TK" to 8.0), stokDi("KOPI"))
        assertEquals(3000.0, runBlocking { DatabaseHelper.database.jualDao().selectHeadByNoTrx("PJ-1") }!!.sisa, 1e-9)
        assertEquals(-2.0, mutasi(), 1e-9)
        runBlocking {
            assertEquals(listOf(noTrx), repo.getPagedHistory("", 1, 10, "2000-01-01", "9999-12-31", true).items.map { it.noTrx })
            assertTrue(repo.getPagedHistory("", 1, 10, "2000-01-01", "9999-12-31", false).items.isEmpty())
        }

        onNode(isToggleable()).performClick()
        tunggu("Pulihkan")
        onNodeWithText("Pulihkan").performClick()
        tunggu("Transaksi berhasil dipulihkan")
        assertEquals(mapOf("TK" to 9.0), stokDi("KOPI"))
        assertEquals(1500.0, runBlocking { DatabaseHelper.database.jualDao().selectHeadByNoTrx("PJ-1") }!!.sisa, 1e-9)
        assertEquals(-1.0, mutasi(), 1e-9)
    }
}
