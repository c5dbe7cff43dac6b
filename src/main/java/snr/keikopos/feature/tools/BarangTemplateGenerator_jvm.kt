/*
 * Builds the Barang, Customer and Supplier Excel import templates in memory with Apache POI and
 * lets the user save each one through a Swing save dialog. Each public generate function calls its
 * internal builder, shows the dialog with a suggested file name, adds the .xlsx extension when it
 * is missing, writes the workbook and returns the absolute path written. The workbook is closed by
 * `use` on every exit, including the cancel exception. Each builder creates one sheet with a bold
 * header row at index 0, one example row at index 1 and empty rows 2 through 20, then auto-sizes
 * the columns.
 */
package snr.keikopos.feature.tools

import java.io.File
import java.io.FileOutputStream
import javax.swing.JFileChooser
import javax.swing.filechooser.FileNameExtensionFilter
import org.apache.poi.ss.usermodel.HorizontalAlignment
import org.apache.poi.xssf.usermodel.XSSFWorkbook

fun generateBarangTemplate(): String {
    // `use` closes the workbook after the write, and also when the cancel exception below leaves
    // the block.
    templateBarang().use { workbook ->
        // Java Swing File Chooser
        val fileChooser = JFileChooser().apply {
            dialogTitle = "Simpan Template Import Barang"
            fileFilter = FileNameExtensionFilter("Excel Files (*.xlsx)", "xlsx")
            selectedFile = File("Template_Import_Barang.xlsx")
        }

        val userSelection = fileChooser.showSaveDialog(null)
        // Any result other than approval, such as cancel or a dialog error, throws instead of
        // returning, so callers catch UnsupportedOperationException to tell a cancel apart from a
        // saved path.
        if (userSelection != JFileChooser.APPROVE_OPTION) {
            throw UnsupportedOperationException("User membatalkan export")
        }

        var saveFile = fileChooser.selectedFile
        // The check ignores case, so "data" becomes "data.xlsx" and "DATA.XLSX" is kept.
        // "data.xls" becomes "data.xls.xlsx". If parentFile is null, the File constructor treats
        // the name like a single-argument path.
        if (!saveFile.name.endsWith(".xlsx", true)) {
            saveFile = File(saveFile.parentFile, "${saveFile.name}.xlsx")
        }

        // FileOutputStream replaces any existing file at this path, and the chooser is not set to
        // ask before overwriting.
        FileOutputStream(saveFile).use { fos ->
            workbook.write(fos)
        }
        // The returned path can differ from the chooser's selection when the extension was added
        // above.
        return saveFile.absolutePath
    }
}

/**
 * Same save flow as generateBarangTemplate, using the customer builder and its own title and
 * default file name.
 */
fun generateCustomerTemplate(): String {
    templateCustomer().use { workbook ->
        // Java Swing File Chooser
        val fileChooser = JFileChooser().apply {
            dialogTitle = "Simpan Template Import Customer"
            fileFilter = FileNameExtensionFilter("Excel Files (*.xlsx)", "xlsx")
            selectedFile = File("Template_Import_Customer.xlsx")
        }

        val userSelection = fileChooser.showSaveDialog(null)
        if (userSelection != JFileChooser.APPROVE_OPTION) {
            throw UnsupportedOperationException("User membatalkan export")
        }

        var saveFile = fileChooser.selectedFile
        if (!saveFile.name.endsWith(".xlsx", true)) {
            saveFile = File(saveFile.parentFile, "${saveFile.name}.xlsx")
        }

        FileOutputStream(saveFile).use { fos ->
            workbook.write(fos)
        }
        return saveFile.absolutePath
    }
}

/**
 * Same save flow as generateBarangTemplate, using the supplier builder and its own title and
 * default file name.
 */
fun generateSupplierTemplate(): String {
    templateSupplier().use { workbook ->
        // Java Swing File Chooser
        val fileChooser = JFileChooser().apply {
            dialogTitle = "Simpan Template Import Supplier"
            fileFilter = FileNameExtensionFilter("Excel Files (*.xlsx)", "xlsx")
            selectedFile = File("Template_Import_Supplier.xlsx")
        }

        val userSelection = fileChooser.showSaveDialog(null)
        if (userSelection != JFileChooser.APPROVE_OPTION) {
            throw UnsupportedOperationException("User membatalkan export")
        }

        var saveFile = fileChooser.selectedFile
        if (!saveFile.name.endsWith(".xlsx", true)) {
            saveFile = File(saveFile.parentFile, "${saveFile.name}.xlsx")
        }

        FileOutputStream(saveFile).use { fos ->
            workbook.write(fos)
        }
        return saveFile.absolutePath
    }
}

/** Isi template import barang: header, satu baris contoh dan baris kosong di bawahnya. */
internal fun templateBarang(): XSSFWorkbook {
    val workbook = XSSFWorkbook()
    val sheet = workbook.createSheet("Import Barang")

    val headerFont = workbook.createFont().apply { bold = true }
    val headerStyle = workbook.createCellStyle().apply {
        setFont(headerFont)
        // Only this builder sets left alignment; the customer and supplier headers keep the
        // default alignment.
        alignment = HorizontalAlignment.LEFT
    }

    // A header's list index is its column index, so exampleData below must keep the same order and
    // the same count of 13.
    val headers = listOf(
        "Kode", "Nama", "Jenis", "Satuan", "Stok", "Lokasi", "NoBatch",
        "TglExpired", "Supplier", "HPP", "Harga", "Grosir", "Grosir Spesial"
    )

    val headerRow = sheet.createRow(0)
    headers.forEachIndexed { index, h ->
        headerRow.createCell(index).apply {
            setCellValue(h)
            cellStyle = headerStyle
        }
    }

    // Every example value is written as a string cell, so "100", "10000" and "31/12/2026" are
    // stored as text, not as numbers or dates.
    val exampleRow = sheet.createRow(1)
    val exampleData = listOf(
        "BRG001", "Contoh Barang", "MKM", "PCS", "100", "TK", "BATCH001",
        "31/12/2026", "SPL0001", "10000", "15000", "12000", "11000"
    )
    exampleData.forEachIndexed { index, v ->
        exampleRow.createCell(index).setCellValue(v)
    }

    // Creates 19 rows with no cells, indexes 2 to 20 inclusive, below the example row.
    for (r in 2..20) sheet.createRow(r)
    // Auto-sizing runs after both rows are filled, so each width fits the longer of the header and
    // the example text.
    for (c in headers.indices) sheet.autoSizeColumn(c)

    return workbook
}

/** Isi template import customer: header, satu baris contoh dan baris kosong di bawahnya. */
internal fun templateCustomer(): XSSFWorkbook {
    val workbook = XSSFWorkbook()
    val sheet = workbook.createSheet("Import Customer")

    val headerFont = workbook.createFont().apply { bold = true }
    val headerStyle = workbook.createCellStyle().apply {
        setFont(headerFont)
    }

    // Six columns, matched one to one by position with the example values below.
    val headers = listOf("Kode", "Nama", "Alamat", "Telepon", "Email", "TipeHarga")

    val headerRow = sheet.createRow(0)
    headers.forEachIndexed { index, h ->
        headerRow.createCell(index).apply {
            setCellValue(h)
            cellStyle = headerStyle
        }
    }

    val exampleRow = sheet.createRow(1)
    val exampleData = listOf(
        "CST0001", "Contoh Customer", "Jl. Merdeka No.1", "081234567890",
        "customer@mail.example", "Grosir"
    )
    exampleData.forEachIndexed { index, v ->
        exampleRow.createCell(index).setCellValue(v)
    }

    for (r in 2..20) sheet.createRow(r)
    for (c in headers.indices) sheet.autoSizeColumn(c)

    return workbook
}

/** Isi template import supplier: header, satu baris contoh dan baris kosong di bawahnya. */
internal fun templateSupplier(): XSSFWorkbook {
    val workbook = XSSFWorkbook()
    val sheet = workbook.createSheet("Import Supplier")

    val headerFont = workbook.createFont().apply { bold = true }
    val headerStyle = workbook.createCellStyle().apply {
        setFont(headerFont)
    }

    // Same layout as the customer template; only the last column differs.
    val headers = listOf("Kode", "Nama", "Alamat", "Telepon", "Email", "CP")

    val headerRow = sheet.createRow(0)
    headers.forEachIndexed { index, h ->
        headerRow.createCell(index).apply {
            setCellValue(h)
            cellStyle = headerStyle
        }
    }

    val exampleRow = sheet.createRow(1)
    val exampleData = listOf(
        "SPL0001", "Contoh Supplier", "Jl. Industri No.5", "081987654321",
        "supplier@mail.example", "Pak Budi"
    )
    exampleData.forEachIndexed { index, v ->
        exampleRow.createCell(index).setCellValue(v)
    }

    for (r in 2..20) sheet.createRow(r)
    for (c in headers.indices) sheet.autoSizeColumn(c)

    return workbook
}
