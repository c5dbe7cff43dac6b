/*
 * Tests the price-label screen end to end: one product is queued by scanning its code and once
 * more through the product search, then "Cetak Semua" prints the queue. The barcode printer
 * setting holds a temporary folder path, and the test expects a PDF in that folder with one page
 * per label.
 */
package snr.keikopos.feature.tools

import snr.keikopos.kolom
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import snr.keikopos.performClick
import androidx.compose.ui.test.performTextReplacement
import snr.keikopos.runComposeUiTest
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.runBlocking
import org.apache.pdfbox.Loader
import snr.keikopos.data.AppSettingKeys
import snr.keikopos.data.AppSettingService
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class LabelHargaTest {

    @Test
    fun priceLabelsQueuedByScanPrintToThePdfPathOfTheBarcodePrinterSetting() = runComposeUiTest {
        tenantBaru().also { sesiDiBalikLisensi(it) }
        isiKasir("kasir1" to "rahasia")
        isiStokAwal()
        val folder = Files.createTempDirectory("label-harga").toFile()
        // The printer setting is given a folder path, which the print step is expected to treat as
        // a PDF target.
        AppSettingService().setItem(AppSettingKeys.BARCODE_PRINTER_NAME, folder.path)
        setContent { LabelHargaPrintScreen().ContentBody(onBackRequested = {}) }
        // jumlah sums qty across every queue row, so adding the same product twice reads 2 whether
        // that is one row or two.
        fun jumlah() = runBlocking { DatabaseHelper.database.labelQueueDao().selectAll() }.sumOf { it.qty }
        kolom("Scan / Kode Barang").performTextReplacement("KOPI")
        onNodeWithText("Tambah").performClick()
        waitUntil(timeoutMillis = 30_000) { jumlah() == 1 }
        // Yang kedua lewat pencari barang (ditandai, lalu Tambah).
        onNodeWithText("Cari").performClick()
        tunggu("KOPI BUBUK")
        onNodeWithText("KOPI BUBUK").performClick()
        onNodeWithText("Tambah 1 barang").performClick()
        waitUntil(timeoutMillis = 30_000) { jumlah() == 2 }
        // After two adds of KOPI the queue shows a single entry, so the second add raised its qty
        // rather than adding a row.
        tunggu("Antrian (1)")
        onNodeWithText("Cetak Semua").performClick()
        tunggu("2 label barcode dikirim ke printer")
        val pdf = folder.listFiles()!!.single { it.name.endsWith(".pdf") }
        // Two labels give two PDF pages.
        assertEquals(2, Loader.loadPDF(pdf).use { it.numberOfPages })
    }
}
