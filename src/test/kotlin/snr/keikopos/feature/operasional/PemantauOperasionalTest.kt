/*
 * Tests the operational monitor's XLSX export from start to finish. The test seeds three units and
 * one sale dated today, then renders the monitor for the HARI_INI preset and clicks export. It
 * reads the saved path back out of the "Tersimpan:" message on screen. Last, it opens the first
 * sheet as label/value pairs and checks revenue, the best seller and the unit counts.
 */
package snr.keikopos.feature.operasional

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import snr.keikopos.runComposeUiTest
import java.io.File
import java.time.LocalDate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.global.formatCurrency
import snr.keikopos.models.JualDetailModel
import snr.keikopos.models.JualHeadModel
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.shared.operasional.PresetPeriode
import snr.keikopos.shared.repository.JualRepository
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class PemantauOperasionalTest {
    @Test
    fun theExportWritesTheSummaryFileWithTheUnitCounts() = runComposeUiTest {
        sesiDiBalikLisensi(tenantBaru())
        runBlocking {
            // Two units start TERSEDIA and one starts WIP. Selling U-1 below moves one TERSEDIA
            // unit to sold, so the counts expected later are 1 / 1 / 1.
            listOf("U-1" to "TERSEDIA", "U-2" to "TERSEDIA", "U-3" to "WIP").forEach { (id, status) ->
                DatabaseHelper.database.barangUnitDao().upsert(snr.keikopos.db.entities.BarangUnitEntity(id, "KOPI", id, status = status))
            }
            // The sale is dated today at 09:00 so that the HARI_INI preset includes it: 2 × 6,000
            // gives 12,000. The detail line ties the sale to unit U-1.
            JualRepository(DatabaseHelper.database).saveJual(
                JualHeadModel(id = "PJ-1", noTrx = "PJ-1", tanggal = "${LocalDate.now()} 09:00:00", userId = "KASIR1", lokasi = "UTAMA",
                    subTotal = 12_000.0, total = 12_000.0, bayar = 12_000.0),
                listOf(JualDetailModel(id = "", idTrx = "PJ-1", kodeBarang = "KOPI", namaBarang = "Kopi Susu", harga = 6_000.0, qty = 2.0, subTotal = 12_000.0, unitId = "U-1")),
            )
        }
        setContent { PemantauOperasional(PresetPeriode.HARI_INI) }
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Ekspor XLSX")).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Ekspor XLSX").performClick()
        waitUntil(timeoutMillis = 30_000) { onAllNodes(hasText("Tersimpan:", substring = true)).fetchSemanticsNodes().isNotEmpty() }
        // single() fails if more than one node shows the message, so only one export may have run.
        val pesan = onAllNodes(hasText("Tersimpan:", substring = true)).fetchSemanticsNodes().single()
            .config[SemanticsProperties.Text].joinToString("")
        // The message is "Tersimpan: " followed by the file path. Removing the prefix leaves the
        // path.
        val berkas = File(pesan.removePrefix("Tersimpan: "))
        assertTrue(berkas.isFile, pesan)
        val baris = XSSFWorkbook(berkas).use { wb ->
            wb.getSheetAt(0).associate { r -> r.getCell(0)?.toString().orEmpty() to r.getCell(1)?.toString().orEmpty() }
        }
        assertEquals(formatCurrency(12_000), baris["Omzet"])
        // The quantity appears as Double text ("2.0") before the formatted revenue of the top
        // product.
        assertEquals("2.0 · ${formatCurrency(12_000)}", baris["Terlaris — Kopi Susu"])
        // U-1 terjual lewat nota, U-2 tersedia, U-3 di rekanan.
        assertEquals("1 / 1 / 1", baris["Unit tersedia / terjual / WIP"])
        // The export file is deleted so test runs do not leave files behind.
        berkas.delete()
    }
}
