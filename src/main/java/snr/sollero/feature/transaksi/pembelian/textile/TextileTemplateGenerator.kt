/*
 * Builds an Excel sheet for textile purchase import and saves it where the user chooses in a Swing
 * save dialog. Row 0 holds PO labels and row 1 detail labels, each label in an even column with a
 * blank cell after it; row 3 holds the unit table header, and rows 4 to 13 are created empty.
 * Returns the saved file's absolute path.
 */
package snr.sollero.feature.transaksi.pembelian.textile

import java.io.File
import java.io.FileOutputStream
import org.apache.poi.ss.usermodel.HorizontalAlignment
import org.apache.poi.xssf.usermodel.XSSFWorkbook

// ═══════════════════════════════════════════════════════════════════════════
//  TextileTemplateGenerator.kt
//  Letakkan di: snr.sollero.feature.transaksi.pembelian.textile
//
//  Fungsi: Generate + simpan file Template_Textile_Import.xlsx via JFileChooser (Desktop)
//  Return:  path absolut file yang disimpan
// ═══════════════════════════════════════════════════════════════════════════

/**
 * Generate + simpan Template_Textile_Import.xlsx melalui JFileChooser.
 * @return path absolut file yang disimpan
 * @throws UnsupportedOperationException bila user membatalkan dialog simpan
 */
fun generateTextileTemplate(): String {
    val workbook = XSSFWorkbook()
    // use closes the workbook on every exit, including the cancel exception thrown below.
    workbook.use {
        val sheet = workbook.createSheet("Textile Import")
        val f = workbook.createFont().apply { bold = true }
        val boldStyle = workbook.createCellStyle().apply {
            setFont(f)
            alignment = HorizontalAlignment.LEFT
        }

        // ── Blok 1: Header PO ────────────────────────────────────────────────
        val poHeaders = listOf("No.DO", "Supplier", "Keterangan")
        val headerRow0 = sheet.createRow(0)
        // Labels land at column i*2, so "Keterangan" (index 2) goes to column 4 with its blank
        // pair in column 5.
        poHeaders.forEachIndexed { i, h ->
            headerRow0.createCell(i * 2).apply { setCellValue(h); cellStyle = boldStyle }
            headerRow0.createCell(i * 2 + 1)           // kolom B, D, F
        }

        // ── Blok 2: Header Detail ────────────────────────────────────────────
        val detailHeaders = listOf("Kode Barang", "Nama Barang", "Harga", "Diskon", "Kode Produksi")
        val headerRow1 = sheet.createRow(1)
        // "Kode Produksi" at index 4 reaches column 8, with its blank cell in column 9, the last
        // column auto-sized.
        detailHeaders.forEachIndexed { i, h ->
            headerRow1.createCell(i * 2).apply { setCellValue(h); cellStyle = boldStyle }
            headerRow1.createCell(i * 2 + 1)
        }

        // ── Blok 3: Pre-defined Units ────────────────────────────────────────
        val unitHeaders = listOf("Barcode", "Nama Unit", "Qty", "Harga")
        val headerRow3  = sheet.createRow(3)
        unitHeaders.forEachIndexed { i, h ->
            headerRow3.createCell(i).apply { setCellValue(h); cellStyle = boldStyle }
        }
        // Baris 4–13: siap diisi
        (4..13).forEach { sheet.createRow(it) }

        // ── Auto-fit kolom ───────────────────────────────────────────────────
        (0..9).forEach { sheet.autoSizeColumn(it) }

        // ── Simpan ke file melalui JFileChooser ──────────────────────────────
        val fileChooser = javax.swing.JFileChooser().apply {
            dialogTitle  = "Simpan Template Textile Import"
            fileFilter   = javax.swing.filechooser.FileNameExtensionFilter(
                "Excel Files (*.xlsx)", "xlsx")
            selectedFile = File("Template_Textile_Import.xlsx")
        }
        val result = fileChooser.showSaveDialog(null)
        // Any result other than approve, such as cancel or a dialog error, throws.
        if (result != javax.swing.JFileChooser.APPROVE_OPTION)
            throw UnsupportedOperationException("User membatalkan export")

        var outFile = fileChooser.selectedFile
        // A typed name such as "beli" becomes "beli.xlsx" in the same folder, while "Beli.XLSX" is
        // kept unchanged.
        if (!outFile.name.endsWith(".xlsx", ignoreCase = true))
            outFile = File(outFile.parentFile, outFile.name + ".xlsx")

        // FileOutputStream replaces an existing file at that path without a prompt.
        FileOutputStream(outFile).use { workbook.write(it) }
        return outFile.absolutePath
    }
}
