package snr.keikopos.feature.master

import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.runComposeUiTest
import kotlin.test.AfterTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.data.SessionManager
import snr.keikopos.db.DatabaseHelper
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
        AppState.setWideScreen(false)
        AppLayoutState.current = LayoutMode.Standar
    }

    private fun ComposeUiTest.tunggu(teks: String) = try {
        waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(teks, substring = true)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println(onRoot().printToString()); throw e }

    private fun ComposeUiTest.isi(label: String, teks: String) =
        onNode(hasSetTextAction() and hasText(label)).performTextInput(teks)

    private fun siapkanMaster() = runBlocking {
        SessionManager.getInstance().userId = "KASIR1"
        val db = DatabaseHelper.database
        BarangRepository(db).saveJenis(JenisModel("", "KAO", "Kaos"))
        LokasiRepository(db).saveLokasi(LokasiModel("", "TK", "Toko"))
    }

    private fun ComposeUiTest.ganti(label: String, teks: String) =
        onNode(hasSetTextAction() and hasText(label)).performTextReplacement(teks)

    private fun ComposeUiTest.tombol(teks: String) = onAllNodesWithText(teks).onFirst().performScrollTo().performClick()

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
        // The list shows the new product with its stock at the location entered.
        tunggu("TK 10")
        val db = DatabaseHelper.database
        assertEquals(listOf("TK" to 10.0), runBlocking { db.stockDao().selectByKode("KAO0001") }.map { it.lokasi to it.stok })

        // Found by code and by name from the list's search, then opened and edited.
        tombol("BARU (ctrl+N)")
        isi("Kode atau nama...", "kao0001")
        tunggu("Kaos Polos")
        ganti("Kode atau nama...", "polos")
        onAllNodesWithText("Kaos Polos").onLast().performClick()
        tunggu("UPDATE")
        ganti("Harga Jual", "37500")
        tombol("UPDATE")
        tunggu("Data berhasil disimpan")
        waitUntil(timeoutMillis = 5_000) { runBlocking { db.barangDao().selectByKode("KAO0001") }?.harga == 37500.0 }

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
        waitUntil(timeoutMillis = 5_000) { runBlocking { db.barangDao().selectByKode("KAO0001") } == null }
        assertEquals(1, runBlocking { db.barangDao().selectAfter(0) }.single().isDeleted)
    }
}
