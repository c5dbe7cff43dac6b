/*
 * Runs the example report program's main with a temporary output path while capturing standard
 * output. It then checks the written HTML for the shop and report titles and a group total, and
 * the printed summary for group counts, footer totals and the output path.
 */
package snr.keikopos.perbandingan

import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.nio.file.Files
import kotlin.test.Test
import kotlin.test.assertTrue

class RenderContohPenjualanPerCustomerTest {
    @Test
    fun theExampleReportIsWrittenAsHtmlWithOneGroupPerCustomerAndItsTotals() {
        val berkas = Files.createTempDirectory("contoh").resolve("laporan/per-customer.html").toFile()
        val keluaran = ByteArrayOutputStream()
        val asli = System.out
        // System.out is swapped for a buffer so the lines main prints can be checked, and it is
        // put back in finally even if main throws.
        System.setOut(PrintStream(keluaran, true))
        try {
            main(arrayOf(berkas.path))
        } finally {
            System.setOut(asli)
        }
        val html = berkas.readText()
        val cetak = keluaran.toString()
        // Either form counts as HTML; a failure shows the first 200 characters.
        assertTrue(html.startsWith("<!DOCTYPE html>", ignoreCase = true) || html.contains("<html", ignoreCase = true), html.take(200))
        assertTrue("TOKO CONTOH SEJAHTERA" in html && "LAPORAN PENJUALAN PER CUSTOMER" in html, html.take(2000))
        // Tiga grup: dua customer dan nota tanpa customer (UMUM); netto FJ-2607002 = 4.400.000 − 400.000 + 50.000.
        assertTrue("grup       : 3 pelanggan" in cetak, cetak)
        assertTrue("Customer: TOKO MAKMUR: 2 baris" in cetak && "Customer: UMUM: 1 baris" in cetak, cetak)
        assertTrue("4.050.000" in html && "TOTAL" in html, html)
        // Total netto semua nota 1.250.000 + 4.050.000 + 6.750.000 + 3.300.000 + 180.000; sisa 2.550.000.
        assertTrue("footer     : Customer: 3 | Nota: 5 | Total Netto: 15.530.000 | Total Sisa: 2.550.000" in cetak, cetak)
        assertTrue("ditulis    : ${berkas.absolutePath}" in cetak, cetak)
    }
}
