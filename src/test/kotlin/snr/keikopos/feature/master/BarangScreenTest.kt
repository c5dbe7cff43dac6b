package snr.keikopos.feature.master

import snr.keikopos.kolom
import snr.keikopos.tungguSnackbarHilang
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.semantics.SemanticsActions
import snr.keikopos.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import snr.keikopos.runComposeUiTest
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.PerusahaanEntity
import snr.keikopos.global.AppState
import snr.keikopos.global.style.AppLayoutState
import snr.keikopos.global.style.LayoutMode
import snr.keikopos.layarDesktop
import snr.keikopos.models.JenisModel
import snr.keikopos.models.LokasiModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.shared.repository.LokasiRepository
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class BarangScreenTest {

    @AfterTest
    fun layarBawaanLagi() {
        runBlocking {
            DatabaseHelper.database.perusahaanDao().deleteAll()
            SessionManager.getInstance().refreshLocalData()
        }
        AppState.setWideScreen(false)
        AppLayoutState.current = LayoutMode.Standar
    }

    private fun ComposeUiTest.tunggu(teks: String) = try {
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(teks, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println(onRoot().printToString()); throw e }

    private fun ComposeUiTest.isi(label: String, teks: String) =
        kolom(label).performTextInput(teks)

    private fun siapkanMaster() = runBlocking {
        SessionManager.getInstance().userId = "KASIR1"
        val db = DatabaseHelper.database
        BarangRepository(db).saveJenis(JenisModel("", "KAO", "Kaos"))
        LokasiRepository(db).saveLokasi(LokasiModel("", "TK", "Toko"))
    }

    private fun ComposeUiTest.ganti(label: String, teks: String) =
        kolom(label).performTextReplacement(teks)

    private fun ComposeUiTest.tombol(teks: String) {
        val node = onAllNodesWithText(teks).onFirst()
        runCatching { node.performScrollTo() }
        // Through the node's click action: a tooltip left over the button by an earlier hover
        // would take a pointer click.
        node.performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun aProductIsCreatedFoundEditedRefusedAsDuplicateAndDeleted() = runComposeUiTest {
        tenantBaru()
        siapkanMaster()
        layarDesktop()
        setContent { BarangScreen(onBack = {}) }
        tunggu("Data Barang")
        isi("Kode Barang", "KAO0001")
        isi("Nama Barang", "Kaos Polos")
        isi("HPP", "20000")
        isi("Harga Jual", "35000")
        ganti("Jumlah stok awal barang di lokasi yang dipilih", "10")
        tombol("SIMPAN")
        tunggu("Data berhasil disimpan")
        // The list shows the new product with its stock at the location entered, valued at its HPP.
        tunggu("TK 10")
        val db = DatabaseHelper.database
        assertEquals(listOf(Triple("TK", 10.0, 20000.0)), runBlocking { db.stockDao().selectByKode("KAO0001") }.map { Triple(it.lokasi, it.stok, it.hpp) })

        // Found by code and by name from the list's search, then opened and edited.
        tombol("BARU (ctrl+N)")
        isi("Kode atau nama...", "kao0001")
        tunggu("Kaos Polos")
        ganti("Kode atau nama...", "polos")
        onAllNodesWithText("Kaos Polos").onLast().performClick()
        tunggu("UPDATE")
        ganti("Harga Jual", "37500")
        // The save's own note: the one of the first save may still stand, and the update's is shown only once
        // the form holds the saved product (BARU before that would be undone).
        tungguSnackbarHilang()
        tombol("UPDATE")
        tunggu("Data berhasil disimpan")
        waitUntil(timeoutMillis = 30_000) { runBlocking { db.barangDao().selectByKode("KAO0001") }?.harga == 37500.0 }

        // The same code for another product is refused with the program's message.
        tombol("BARU (ctrl+N)")
        isi("Kode Barang", "KAO0001")
        isi("Nama Barang", "Kaos Lain")
        tombol("SIMPAN")
        tunggu("Kode KAO0001 sudah dipakai barang Kaos Polos")
        onNodeWithText("BATAL").performClick()
        assertEquals(1, runBlocking { db.barangDao().selectAllList() }.size)

        // Deleted: the row becomes a tombstone and leaves the list.
        ganti("Kode atau nama...", "KAO0001")
        onAllNodesWithText("Kaos Polos").onLast().performClick()
        tunggu("UPDATE")
        tombol("HAPUS")
        tunggu("Hapus Barang?")
        onAllNodesWithText("HAPUS").onLast().performClick()
        tunggu("Data berhasil dihapus")
        waitUntil(timeoutMillis = 30_000) { runBlocking { db.barangDao().selectByKode("KAO0001") } == null }
        assertEquals(1, runBlocking { db.barangDao().selectAfter(0) }.single().isDeleted)
    }

    private fun usaha(tipe: String) = runBlocking {
        DatabaseHelper.database.perusahaanDao().upsert(PerusahaanEntity("P1", "Toko Uji", tipeUsaha = tipe))
        SessionManager.getInstance().refreshLocalData()
    }

    private fun ComposeUiTest.barangBaru(kode: String, nama: String, harga: String) {
        isi("Kode Barang", kode)
        isi("Nama Barang", nama)
        isi("Harga Jual", harga)
        tombol("SIMPAN")
        tunggu("Data berhasil disimpan")
        tunggu("UPDATE")
    }

    @Test
    fun aProductGetsTwoUnitsAndASecondPrice() = runComposeUiTest {
        tenantBaru()
        siapkanMaster()
        usaha("COMPUTER")
        layarDesktop()
        setContent { BarangScreen(onBack = {}) }
        tunggu("Data Barang")
        barangBaru("LPT0001", "Laptop A14", "7500000")

        // Second price: a new price type starts at the base price and is saved with the product.
        onNodeWithContentDescription("Tambah tipe customer baru").performScrollTo().performClick()
        tunggu("Tipe Harga Baru")
        isi("Nama Tipe Harga*", "Grosir")
        onNodeWithText("TAMBAH").performClick()
        tunggu("Tipe 'Grosir' berhasil ditambahkan")
        ganti("Harga Grosir", "7200000")
        tombol("UPDATE")
        tunggu("Data berhasil disimpan")
        val db = DatabaseHelper.database
        waitUntil(timeoutMillis = 30_000) { runBlocking { db.barangHargaCustomerDao().selectByBarang("LPT0001") }.any { it.harga == 7200000.0 } }

        // Two units, each with its own serial number; a repeated serial is refused.
        tombol("UNIT")
        for (sn in listOf("SN-001", "SN-002", "SN-001")) {
            waitUntil(timeoutMillis = 30_000) { onAllNodesWithText("TAMBAH UNIT").fetchSemanticsNodes().isNotEmpty() }
            tombol("TAMBAH UNIT")
            isi("Barcode / IMEI", sn)
            tombol("SIMPAN UNIT")
            tunggu(if (sn == "SN-001" && runBlocking { db.barangUnitDao().selectByBarang("LPT0001") }.size == 2) "sudah dipakai unit lain" else "Unit disimpan")
        }
        tunggu("2 unit tersedia")
        assertEquals(listOf("SN-001", "SN-002"), runBlocking { db.barangUnitDao().selectByBarang("LPT0001") }.map { it.barcode })
    }

    @Test
    fun variantStockLandsAtTheFormsLocationWithTheProductsHpp() = runComposeUiTest {
        tenantBaru()
        siapkanMaster()
        usaha("FASHION")
        layarDesktop()
        setContent { BarangScreen(onBack = {}) }
        tunggu("Data Barang")
        isi("HPP", "20000")
        barangBaru("KAO0002", "Kaos Raglan", "50000")
        // Stock at another location (GD, alphabetically first) before the variants come in at the form's TK.
        val db = DatabaseHelper.database
        runBlocking {
            LokasiRepository(db).saveLokasi(LokasiModel("", "GD", "Gudang"))
            BarangRepository(db).updateStockAwal("KAO0002", "GD", 10.0)
        }
        tombol("VARIAN")
        tunggu("TAMBAH VARIAN")
        for ((nilai, stok) in listOf("M" to "4", "L" to "6")) {
            tombol("TAMBAH VARIAN")
            isi("Nilai 1", nilai)
            isi("Stok Varian", stok)
            tombol("SIMPAN VARIAN")
            tunggu("Varian disimpan")
        }
        tunggu("Total stok varian 10")
        val stok = runBlocking { db.stockDao().selectByKode("KAO0002") }.associate { it.lokasi to (it.stok to it.hpp) }
        assertEquals(mapOf("GD" to (10.0 to null), "TK" to (10.0 to 20000.0)), stok)
        // The form's opening-stock field for TK shows the row's new opening stock, without reopening the product.
        val stokAwalTk = hasSetTextAction() and hasText("Jumlah stok awal barang di lokasi yang dipilih") and hasText("10")
        waitUntil(timeoutMillis = 30_000) { onAllNodes(stokAwalTk).fetchSemanticsNodes().isNotEmpty() }
        // The form's Sync (recount from the source tables) keeps both locations: the variants' stock is TK's opening stock.
        runBlocking { snr.keikopos.db.dao.recalculateStockForBarang("KAO0002", db) }
        assertEquals(mapOf("GD" to 10.0, "TK" to 10.0), runBlocking { db.stockDao().selectByKode("KAO0002") }.associate { it.lokasi to it.stok })
    }
}
