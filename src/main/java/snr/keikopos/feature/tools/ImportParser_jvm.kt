/*
 * Reads the first sheet of an .xlsx workbook into ImportRow objects. Header row 0 names the
 * customer-type price columns from column 11 on, and each later row with a name becomes one item
 * with its fixed fields, per-type prices and variant split. The workbook is closed whether parsing
 * succeeds or throws.
 */
package snr.keikopos.feature.tools

import java.io.File
import java.math.BigDecimal
import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Parses an .xlsx template from a file path.
 */
fun parseBarangExcelFile(filePath: String): List<ImportRow> {
    val file = File(filePath)
    // The existence check runs first, so a missing file reports not-found even if its extension is
    // wrong.
    if (!file.exists()) throw IllegalArgumentException("File tidak ditemukan: $filePath")
    if (!filePath.endsWith(".xlsx", ignoreCase = true))
        throw IllegalArgumentException("Format file tidak didukung: $filePath (gunakan .xlsx)")

    val rows = mutableListOf<ImportRow>()
    file.inputStream().use { fis ->
        val workbook = XSSFWorkbook(fis)
        try {
            val sheet = workbook.getSheetAt(0)
            // Without a header row no price columns can be mapped, so the whole import fails.
            val headerRow = sheet.getRow(0) ?: throw IllegalArgumentException("Header row kosong")

            // Columns from index 11 onward hold one price per customer type
            val hargaColStart = 11
            // lastCellNum is one past the last cell index, so the final index yields a null cell
            // and is skipped. With fewer than 12 header cells the map stays empty.
            val hargaColEnd = headerRow.lastCellNum
            val customerTypeColumns = mutableMapOf<Int, String>()
            for (colIdx in hargaColStart..hargaColEnd) {
                val header = headerRow.getCell(colIdx)?.toString()?.trim() ?: continue
                if (header.isNotBlank()) {
                    // Example: a header "Harga Grosir" maps its column to the type "Grosir".
                    val typeName = header.removePrefix("Harga ").removePrefix("harga ").trim()
                    if (typeName.isNotBlank()) customerTypeColumns[colIdx] = typeName
                }
            }

            // lastRowNum is inclusive, and a header-only sheet gives the empty range 1..0.
            for (rowIdx in 1..sheet.lastRowNum) {
                val row = sheet.getRow(rowIdx) ?: continue
                val nama = row.getCell(1)?.toString()?.trim()
                if (nama.isNullOrBlank()) continue

                val hargaPerType = LinkedHashMap<String, Double>()
                for ((colIdx, typeName) in customerTypeColumns) {
                    // Blank, non-numeric or non-positive prices are left out, so a type absent
                    // from the map has no price for this item.
                    val harga = row.getCell(colIdx)?.toString()?.toDoubleOrNull() ?: 0.0
                    if (harga > 0) hargaPerType[typeName] = harga
                }

                // Kolom mengikuti template barang: Kode, Nama, Jenis, Satuan, Stok, Lokasi, NoBatch,
                // TglExpired, Supplier, HPP, Harga. Nama "Induk - Tipe" adalah varian dari Induk.
                val namaInduk = nama.substringBeforeLast(" - ", nama).trim()
                // Only the last " - " splits the name: "Sirup A - Botol - 60ml" gives namaInduk
                // "Sirup A - Botol" and tipe "60ml". A blank Lokasi becomes "TK"; other blank text
                // fields become null.
                rows += ImportRow(
                    rowIndex = rowIdx,
                    kode = kodeText(row.getCell(0)),
                    nama = nama,
                    jenis = row.getCell(2)?.toString()?.trim() ?: "",
                    satuan = row.getCell(3)?.toString()?.trim() ?: "",
                    stok = row.getCell(4)?.toString()?.toDoubleOrNull() ?: 0.0,
                    lokasi = row.getCell(5)?.toString()?.trim()?.ifBlank { null } ?: "TK",
                    noBatch = row.getCell(6)?.toString()?.trim()?.ifBlank { null },
                    tglExpired = row.getCell(7)?.toString()?.trim()?.ifBlank { null },
                    supplier = row.getCell(8)?.toString()?.trim()?.ifBlank { null },
                    hpp = row.getCell(9)?.toString()?.toDoubleOrNull() ?: 0.0,
                    harga = row.getCell(10)?.toString()?.toDoubleOrNull() ?: 0.0,
                    hargaPerType = hargaPerType,
                    tipe = if (namaInduk == nama) "" else nama.substringAfterLast(" - ").trim(),
                    namaInduk = namaInduk,
                )
            }
        } finally {
            workbook.close()
        }
    }
    return rows
}

/** Reads a code cell as plain text, writing numeric cells without decimals or exponents. */
private fun kodeText(cell: Cell?): String =
    if (cell != null && cell.cellType == CellType.NUMERIC)
        /**
         * A numeric code 1001 is stored as 1001.0. This writes it as "1001", and 1.5E7 as
         * "15000000".
         */
        BigDecimal.valueOf(cell.numericCellValue).stripTrailingZeros().toPlainString()
    else cell?.toString()?.trim() ?: ""
