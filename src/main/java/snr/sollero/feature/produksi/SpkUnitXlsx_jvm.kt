/*
 * Reads the first sheet of an .xlsx file into rows of trimmed text, and writes a blank import
 * template with a header sheet and an instructions sheet. A third function supplies a default
 * template path in the user's Downloads folder.
 */
package snr.sollero.feature.produksi

import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.xssf.usermodel.XSSFWorkbook
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

actual fun bacaBarisXlsxSpkUnit(path: String): List<List<String>> {
    XSSFWorkbook(FileInputStream(path)).use { wb ->
        val sheet = wb.getSheetAt(0)
        // Missing rows map to an empty list, so each result index matches its sheet row number.
        return (0..sheet.lastRowNum).map { r ->
            val row = sheet.getRow(r) ?: return@map emptyList()
            (0 until row.lastCellNum).map { c ->
                val cell = row.getCell(c)
                when (cell?.cellType) {
                    CellType.NUMERIC -> {
                        val v = cell.numericCellValue
                        // Whole numbers lose the decimal part, so 12.0 gives "12", while 12.5
                        // stays "12.5".
                        if (v == v.toLong().toDouble()) v.toLong().toString() else v.toString()
                    }
                    CellType.STRING -> cell.stringCellValue.trim()
                    else -> cell?.toString()?.trim() ?: ""
                }
            }
        }
    }
}

actual fun tulisTemplateXlsxSpkUnit(path: String): Boolean = try {
    XSSFWorkbook().use { wb ->
        val sheet = wb.createSheet("Hasil Produksi")

        val header = sheet.createRow(0)
        arrayOf("Barcode", "Nama Unit", "Qty").forEachIndexed { i, v ->
            header.createCell(i).setCellValue(v)
        }
        // Sizing runs after the header cells exist, so the widths fit the header text.
        sheet.autoSizeColumn(0); sheet.autoSizeColumn(1); sheet.autoSizeColumn(2)

        val petunjuk = wb.createSheet("Petunjuk")
        arrayOf(
            "Isi Qty dengan PANJANG per unit (yard/meter), bukan jumlah pcs.",
            "Satu Barcode = satu unit. Barcode tidak boleh sama dengan unit lain (termasuk yang dihapus).",
            "HPP tiap unit diambil dari hitungan SPK — JANGAN menambah kolom HPP/Harga.",
            "Kosongkan baris contoh sebelum diimpor bila Anda menyalinnya."
        ).forEachIndexed { i, teks -> petunjuk.createRow(i).createCell(0).setCellValue(teks) }

        FileOutputStream(path).use { wb.write(it) }
    }
    true
} catch (e: Exception) {
    // Any failure is printed and reported as false rather than thrown.
    println("[SpkUnitXlsx] gagal menulis template: ${e.message}")
    false
}

/**
 * Only builds the path; the Downloads folder is not created here.
 */
actual fun pathTemplateSpkUnit(): String =
    File(System.getProperty("user.home"), "Downloads/SPK-Hasil-Produksi.xlsx").absolutePath
