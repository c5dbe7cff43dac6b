/*
 * Turns PDF bytes into page images for Compose display, or sends them to a printer after a print
 * dialog. Both methods parse the bytes with PDFBox's Loader and only log failures, so callers
 * never see an exception.
 */
package snr.keikopos.services

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import java.awt.print.PrinterJob
import kotlin.collections.emptyList
import org.apache.pdfbox.Loader
import org.apache.pdfbox.printing.PDFPageable
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer

object LocalReportRenderer {

    fun fetchAndRenderHtml(urlString: String): Pair<List<ImageBitmap>, ByteArray?> {
        return Pair(emptyList(), null)
    }

    /**
     * Returns one bitmap per page, in page order; if parsing or rendering fails, the result holds
     * only the pages finished so far, and may be empty.
     */
    fun pdfToImages(pdfBytes: ByteArray): List<ImageBitmap> {
        val images = mutableListOf<ImageBitmap>()
        try {
            // The loaded document is closed once it is no longer needed, in either method.
            Loader.loadPDF(pdfBytes).use { document ->
                val renderer = PDFRenderer(document)

                for (page in 0 until document.numberOfPages) {
                    // Crisp output untuk desktop
                    val awtImage = renderer.renderImage(page, 1.5f, ImageType.RGB)
                    images.add(awtImage.toComposeImageBitmap())
                }
            }
        } catch (e: Exception) {
            println("Gagal render PDF: ${e.message}")
            e.printStackTrace()
        }
        return images
    }

    fun printPdf(pdfBytes: ByteArray) {
        try {
            Loader.loadPDF(pdfBytes).use { document ->
                val job = PrinterJob.getPrinterJob()
                job.setPageable(PDFPageable(document))
                // printDialog returns false when the user cancels, and then nothing is printed.
                if (job.printDialog()) {
                    job.print()
                }
            }
        } catch (e: Exception) {
            println("Gagal cetak PDF: ${e.message}")
            e.printStackTrace()
        }
    }
}
