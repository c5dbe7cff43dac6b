/*
 * Prints barcode labels for a product picked by search, then checks the PDF that results. The
 * barcode printer setting points at a temp folder. After asking for three labels, the test expects
 * exactly one PDF in that folder, with three pages.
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
import org.apache.pdfbox.Loader
import snr.keikopos.data.AppSettingKeys
import snr.keikopos.data.AppSettingService
import snr.keikopos.feature.transaksi.isiStokAwal
import snr.keikopos.feature.transaksi.tunggu
import snr.keikopos.isiKasir
import snr.keikopos.sesiDiBalikLisensi
import snr.keikopos.tenantBaru

@OptIn(ExperimentalTestApi::class)
class CetakBarcodeTest {

    @Test
    fun barcodeLabelsOfAChosenProductArePrintedToThePdfPathOfTheSetting() = runComposeUiTest {
        tenantBaru().also { sesiDiBalikLisensi(it) }
        isiKasir("kasir1" to "rahasia")
        // The opening stock supplies the product with code KOPI that the search must find.
        isiStokAwal()
        val folder = Files.createTempDirectory("label").toFile()
        // The temp folder's path is stored as the barcode printer name, and the test then looks
        // for the printed PDF in that folder.
        AppSettingService().setItem(AppSettingKeys.BARCODE_PRINTER_NAME, folder.path)
        setContent { BarcodePrintScreen().ContentBody(onBack = {}) }
        kolom("Cari Barang").performTextReplacement("kopi")
        tunggu("KOPI — Kopi Bubuk")
        onNodeWithText("KOPI — Kopi Bubuk").performClick()
        // Picking the product queues it with a count of one, before Jumlah Cetak raises the count
        // to 3.
        tunggu("Kopi Bubuk  × 1")
        kolom("Jumlah Cetak").performTextReplacement("3")
        onNodeWithText("Cetak").performClick()
        tunggu("3 label barcode dikirim ke printer")
        // single fails if the folder holds no PDF or more than one.
        val pdf = folder.listFiles()!!.single { it.name.endsWith(".pdf") }
        assertEquals(3, Loader.loadPDF(pdf).use { it.numberOfPages })
    }
}
