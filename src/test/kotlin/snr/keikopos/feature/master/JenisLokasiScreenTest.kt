/*
 * UI tests for the Jenis and Lokasi master screens, each on a new tenant with the desktop layout.
 * The first test saves a type from lowercase input. It expects the type listed with a title-cased
 * name and stored with an upper-case code. The second saves a location, inserts a stock row at it
 * and deletes the location, expecting that stock row to be cleared with it. The teardown puts the
 * wide-screen flag and layout mode back to their standard values.
 */
package snr.keikopos.feature.master

import snr.keikopos.kolom
import androidx.compose.ui.test.ComposeUiTest
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextInput
import snr.keikopos.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.StockEntity
import snr.keikopos.global.AppState
import snr.keikopos.global.style.AppLayoutState
import snr.keikopos.global.style.LayoutMode
import snr.keikopos.layarDesktop
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class JenisLokasiScreenTest {

    @kotlin.test.AfterTest
    fun layarBawaanLagi() {
        AppState.setWideScreen(false)
        AppLayoutState.current = LayoutMode.Standar
    }

    /**
     * Waits up to 30 seconds for a whole-text match; on timeout it prints the semantics tree
     * before rethrowing, to show what was on screen.
     */
    private fun ComposeUiTest.tunggu(teks: String) = try {
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText(teks)).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println(onRoot().printToString()); throw e }

    private fun ComposeUiTest.isi(label: String, teks: String) =
        kolom(label).performTextInput(teks)

    @Test
    fun aJenisIsAddedAndListed() = runComposeUiTest {
        tenantBaru()
        layarDesktop()
        setContent { JenisScreen(onBack = {}) }
        tunggu("Data Jenis")
        // Lowercase input is entered on purpose: the stored code is SPR and the listed name Sprei
        // Katun.
        isi("Kode Jenis", "spr")
        isi("Nama Jenis", "sprei katun")
        onNodeWithText("SIMPAN").performClick()
        tunggu("Data berhasil disimpan")
        tunggu("Sprei Katun")
        // The list counter confirms exactly one type.
        tunggu("1 jenis")
        assertEquals(listOf("SPR"), runBlocking { DatabaseHelper.database.jenisDao().selectAllList() }.map { it.kode })
    }

    @Test
    fun aLokasiIsAddedListedAndItsStockClearedWithIt() = runComposeUiTest {
        tenantBaru()
        layarDesktop()
        setContent { LokasiScreen(onBack = {}) }
        tunggu("Data Lokasi")
        isi("Kode Lokasi", "gd1")
        isi("Nama Lokasi", "gudang utama")
        onNodeWithText("SIMPAN").performClick()
        tunggu("Data berhasil disimpan")
        tunggu("Gudang Utama")
        // A stock row at GD1, the upper-cased code, is inserted directly so that deleting the
        // location has one row to clear.
        runBlocking { DatabaseHelper.database.stockDao().upsert(StockEntity("ST-1", "BRG0001", "GD1", 5.0, 5.0)) }
        onNodeWithText("Gudang Utama").performClick()
        onNodeWithText("HAPUS").performClick()
        // The confirmation states how many stock rows go with the location.
        tunggu("Yakin ingin menghapus lokasi GD1? 1 baris stok di lokasi ini ikut dibersihkan.")
        onAllNodesWithText("HAPUS").onLast().performClick()
        tunggu("Lokasi dihapus · 1 baris stok dibersihkan")
        tunggu("0 lokasi")
        // No stock row for BRG0001 remains after the delete.
        assertEquals(emptyList(), runBlocking { DatabaseHelper.database.stockDao().selectByKode("BRG0001") })
    }
}
