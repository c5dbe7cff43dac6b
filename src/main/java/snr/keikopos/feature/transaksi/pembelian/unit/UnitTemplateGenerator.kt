/*
 * Builds the unit-import Excel template with Apache POI in two ways: one writes it to a file the
 * user picks in a Swing save dialog and then tries to open it, and the other returns the workbook
 * as bytes from memory. Both lay out the same sheet. Rows 0 and 1 hold bold labels in even
 * columns, each followed by an empty value cell, and row 3 holds the four-column unit header. Each
 * function creates and closes its own workbook, so calls share no state. Only the file version
 * adds bordered value cells, a separator row and column widths.
 */
package snr.keikopos.feature.transaksi.pembelian.unit

import java.awt.Desktop
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import org.apache.poi.ss.usermodel.BorderStyle
import org.apache.poi.ss.usermodel.FillPatternType
import org.apache.poi.ss.usermodel.HorizontalAlignment
import org.apache.poi.ss.usermodel.IndexedColors
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Generator template Excel untuk import Unit.
 * Menampilkan dialog simpan, menulis file .xlsx, lalu mencoba membukanya.
 */
fun generateUnitTemplate(): String {
    // The workbook is created before the try so the finally block can close it on every exit,
    // including the cancel exception thrown below.
    val workbook = XSSFWorkbook()
    try {
        val sheet = workbook.createSheet("Unit Import")

        // ─────────────────────────────────────
        // Styles
        // ─────────────────────────────────────
        val headerStyle = workbook.createCellStyle().apply {
            val font = workbook.createFont().apply { bold = true; setColor(IndexedColors.WHITE.index) }
            fillForegroundColor = IndexedColors.DARK_BLUE.index
            fillPattern = FillPatternType.SOLID_FOREGROUND
            setFont(font)
            alignment = HorizontalAlignment.CENTER
            borderBottom = BorderStyle.THIN
            borderTop = BorderStyle.THIN
            borderLeft = BorderStyle.THIN
            borderRight = BorderStyle.THIN
        }
        val labelStyle = workbook.createCellStyle().apply {
            val font = workbook.createFont().apply { bold = true }
            setFont(font)
        }
        val valueStyle = workbook.createCellStyle().apply {
            borderBottom = BorderStyle.THIN
        }
        val separatorStyle = workbook.createCellStyle().apply {
            borderBottom = BorderStyle.MEDIUM
        }

        // ─────────────────────────────────────
        // HEADER ATAS — baris 0 & 1
        // ─────────────────────────────────────
        val row0 = sheet.createRow(0)
        // Each label i goes in column i*2 and its empty value cell in i*2+1; for example,
        // "Keterangan" (i=2) lands in column 4 with its value cell in column 5.
        listOf("No.DO", "Supplier", "Keterangan").forEachIndexed { i, label ->
            row0.createCell(i * 2).apply {
                setCellValue(label)
                setCellStyle(labelStyle)
            }
            row0.createCell(i * 2 + 1).apply {
                setCellValue("")
                setCellStyle(valueStyle)
            }
        }

        val row1 = sheet.createRow(1)
        // With five labels this row spans columns 0 to 9, which is why ten column widths are set
        // further down.
        listOf("Kode Barang", "Nama Barang", "Harga", "Diskon", "Kode Produksi").forEachIndexed { i, label ->
            row1.createCell(i * 2).apply {
                setCellValue(label)
                setCellStyle(labelStyle)
            }
            row1.createCell(i * 2 + 1).apply {
                setCellValue("")
                setCellStyle(valueStyle)
            }
        }

        // Baris 2 = separator
        val row2 = sheet.createRow(2)
        // The medium bottom border covers only columns 0 to 3, matching the width of the
        // four-column unit header in row 3.
        repeat(4) { row2.createCell(it).setCellStyle(separatorStyle) }

        // ─────────────────────────────────────
        // HEADER UNIT — baris 3
        // ─────────────────────────────────────
        val row3 = sheet.createRow(3)
        listOf("Barcode", "Nama Unit", "Qty", "Harga").forEachIndexed { i, h ->
            row3.createCell(i).apply {
                setCellValue(h)
                setCellStyle(headerStyle)
            }
        }

        // Column widths
        repeat(10) { sheet.setColumnWidth(it, 4500) }
        // All ten columns first get 4500 units (1/256 of a character width each, about 17
        // characters), and then columns 0 and 1 are widened.
        sheet.setColumnWidth(0, 5000)
        sheet.setColumnWidth(1, 5500)

        // ─────────────────────────────────────
        // Save file
        // ─────────────────────────────────────
        val chooser = JFileChooser().apply {
            dialogTitle = "Simpan Template Unit Import"
            fileFilter = FileNameExtensionFilter("Excel Files (*.xlsx)", "xlsx")
            selectedFile = File("Unit_Import_Template.xlsx")
        }

        // Cancelling is reported by throwing rather than by returning a value, so callers must
        // catch UnsupportedOperationException to tell a cancel apart from success.
        if (chooser.showSaveDialog(null) != JFileChooser.APPROVE_OPTION) {
            throw UnsupportedOperationException("User membatalkan export")
        }

        // The extension is appended only when it is missing: "data" becomes "data.xlsx", while
        // "data.XLSX" is kept as it is because the check ignores case.
        val saveFile = chooser.selectedFile.let {
            if (!it.name.endsWith(".xlsx", ignoreCase = true)) {
                File(it.parentFile, "${it.name}.xlsx")
            } else it
        }

        FileOutputStream(saveFile).use { workbook.write(it) }

        // Auto-open
        try {
            // A failure to open the file is only logged, so the saved path is still returned.
            if (Desktop.isDesktopSupported()) {
                Desktop.getDesktop().open(saveFile)
            }
        } catch (e: Exception) {
            println("[UnitExport] Gagal auto-open: ${e.message}")
        }

        return saveFile.absolutePath

    } finally {
        workbook.close()
    }
}

/**
 * Return bytes dari template yang dibuat, tanpa dialog simpan.
 */
fun getTemplateBytes(): ByteArray {
    val workbook = XSSFWorkbook()
    try {
        val sheet = workbook.createSheet("Unit Import")

        val headerStyle = workbook.createCellStyle().apply {
            val font = workbook.createFont().apply { bold = true; setColor(IndexedColors.WHITE.index) }
            fillForegroundColor = IndexedColors.DARK_BLUE.index
            fillPattern = FillPatternType.SOLID_FOREGROUND
            setFont(font)
            alignment = HorizontalAlignment.CENTER
            borderBottom = BorderStyle.THIN
            borderTop = BorderStyle.THIN
            borderLeft = BorderStyle.THIN
            borderRight = BorderStyle.THIN
        }
        val labelStyle = workbook.createCellStyle().apply {
            val font = workbook.createFont().apply { bold = true }
            setFont(font)
        }

        // Header atas
        val row0 = sheet.createRow(0)
        listOf("No.DO", "Supplier", "Keterangan").forEachIndexed { i, label ->
            row0.createCell(i * 2).apply { setCellValue(label); setCellStyle(labelStyle) }
            // Unlike in generateUnitTemplate, the value cells here get no style, and the function
            // writes no separator row and sets no column widths.
            row0.createCell(i * 2 + 1).apply { setCellValue("") }
        }

        val row1 = sheet.createRow(1)
        listOf("Kode Barang", "Nama Barang", "Harga", "Diskon", "Kode Produksi").forEachIndexed { i, label ->
            row1.createCell(i * 2).apply { setCellValue(label); setCellStyle(labelStyle) }
            row1.createCell(i * 2 + 1).apply { setCellValue("") }
        }

        // Baris 2 = kosong (separator)

        // Header unit baris 3
        val row3 = sheet.createRow(3)
        listOf("Barcode", "Nama Unit", "Qty", "Harga").forEachIndexed { i, h ->
            row3.createCell(i).apply { setCellValue(h); setCellStyle(headerStyle) }
        }

        // Write to ByteArray
        val baos = ByteArrayOutputStream()
        // The workbook is written in full to memory before close runs in the finally block, so the
        // returned array is complete.
        workbook.write(baos)
        return baos.toByteArray()

    } finally {
        workbook.close()
    }
}

/**
 * Belum diimplementasikan; sengaja kosong.
 */
fun shareTemplateFile() {}
