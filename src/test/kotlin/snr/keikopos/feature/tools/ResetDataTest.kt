/*
 * Tests the two reset actions of the database screen. Reset Transaksi must take a backup, mark
 * transaction documents deleted and zero stock; Reset Point must zero every customer's points.
 * Each test clicks the action, confirms in the dialog and waits for the result message before
 * reading the database.
 */
package snr.keikopos.feature.tools

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performScrollTo
import snr.keikopos.runComposeUiTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.maintenance.daftarCadangan
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.stokDi
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.isiKasir
import snr.keikopos.models.StockOpnameModel
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.shared.repository.StockOpnameRepository
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class ResetDataTest {
    private fun tenant() = tenantBaru().also {
        sesiDiBalikLisensi(it)
        isiKasir("kasir1" to "rahasia")
    }

    @Test
    fun resetTransaksiBacksUpMarksTheDocumentsDeletedAndZeroesStock() = runComposeUiTest {
        tenant()
        isiStokAwal()
        runBlocking {
            // A stock opname document is saved so there is a transaction to mark deleted.
            StockOpnameRepository(DatabaseHelper.database).saveTransaction(
                StockOpnameModel("OP-1", "OPN-001", "2026-12-14 10:00:00", "KOPI", "Kopi Bubuk", "TK", 10.0, 8.0, -2.0, 1000.0, -2000.0)
            )
        }
        setContent { KelolaDatabaseScreen(onBackClick = {}) }
        onNodeWithText("Reset Transaksi").performScrollTo().performClick()
        // The match is restricted to nodes inside a dialog, so only the dialog's confirm button is
        // clicked.
        onNode(hasText("Reset") and hasAnyAncestor(isDialog())).performClick()
        tunggu("baris ditandai terhapus")
        // isDeleted 1 shows the document was marked, not removed, since selectById still finds it.
        assertEquals(1, runBlocking { DatabaseHelper.database.stockOpnameDao().selectById("OP-1")?.isDeleted })
        assertEquals(mapOf("TK" to 0.0), stokDi("KOPI"))
        // Exactly one backup exists afterwards, taken by the reset itself.
        assertEquals(1, daftarCadangan().size)
    }

    @Test
    fun resetPointZeroesTheCustomersPoints() = runComposeUiTest {
        tenant()
        runBlocking {
            // Only C-1 has points; C-2 keeps the entity's default.
            DatabaseHelper.database.customerDao().upsert(CustomerEntity("C-1", "CST0001", "Budi", point = 120.0))
            DatabaseHelper.database.customerDao().upsert(CustomerEntity("C-2", "CST0002", "Sari"))
        }
        setContent { KelolaDatabaseScreen(onBackClick = {}) }
        onNodeWithText("Reset Point").performScrollTo().performClick()
        onNode(hasText("Reset") and hasAnyAncestor(isDialog())).performClick()
        // The message counts the one customer with points, while both customers end at 0.0.
        tunggu("Poin 1 customer dinolkan")
        assertEquals(listOf(0.0, 0.0), runBlocking { DatabaseHelper.database.customerDao().selectAllList().map { it.point } })
    }
}
