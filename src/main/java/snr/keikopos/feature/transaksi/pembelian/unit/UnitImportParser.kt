package snr.keikopos.feature.transaksi.pembelian.unit

import java.io.File
import java.io.FileInputStream
import org.apache.poi.xssf.usermodel.XSSFWorkbook

/**
 * Reads the first sheet of an .xlsx template: label-value pairs in rows 0 and 1, a unit table
 * headed by row 3 with data from row 4. Missing fields become "" or 0.0 rather than errors.
 */
fun parseUnitImportFile(filePath: String): UnitImportData {
    val file = File(filePath)
    require(file.exists()) { "File tidak ditemukan: $filePath" }
    // Only the extension is checked; a non-xlsx file with this name fails inside XSSFWorkbook
    // instead.
    require(filePath.endsWith(".xlsx", ignoreCase = true)) { "Format file tidak didukung: $filePath (gunakan .xlsx)" }

    // Both the stream and the workbook are closed by use, even when a require or row check throws.
    FileInputStream(file).use { fis ->
        XSSFWorkbook(fis).use { workbook ->
            val sheet = workbook.getSheetAt(0)

            // ── Section 1: Header (row 0) ─────────────────────────────────
            val headerRow = sheet.getRow(0)
                ?: throw IllegalArgumentException("Row 0 kosong — file template tidak valid")
            val headerMap = scanLabelValuePairs(headerRow)

            val noDo               = headerMap["no.do"] ?: ""
            val supplier           = headerMap["supplier"] ?: ""
            val keterangan         = headerMap["keterangan"] ?: ""

            // ── Section 2: Product Info (row 1) ───────────────────────────
            val detailRow = sheet.getRow(1)
                ?: throw IllegalArgumentException("Row 1 kosong — file template tidak valid")
            val detailMap = scanLabelValuePairs(detailRow)

            val kodeBarang         = detailMap["kode barang"] ?: ""
            val namaBarang         = detailMap["nama barang"] ?: ""
            // Harga and diskon arrive as strings from the label-value scan, so "Rp 12.500" becomes
            // "12.500", whose dot-grouped thousands parse as 12500.
            val harga              = parseNumeric(detailMap["harga"])
            val diskon             = parseNumeric(detailMap["diskon"])
            val kodeProduksi       = detailMap["kode produksi"] ?: ""

            // ── Section 3: Units table (header row 3, data rows 4+) ───────
            val unitHeaderRow = sheet.getRow(3)
                ?: throw IllegalArgumentException("Row 3 (header unit) kosong — file template tidak valid")

            val colIdx = mutableMapOf<String, Int>()
            // lastCellNum is one past the last cell index, so until covers every cell. A repeated
            // header keeps the rightmost column.
            for (i in 0 until unitHeaderRow.lastCellNum) {
                val h = getCellString(unitHeaderRow.getCell(i)).trim().lowercase()
                if (h.isNotBlank()) colIdx[h] = i
            }

            val idxBarcode  = colIdx["barcode"]  ?: -1
            val idxNamaUnit = colIdx["nama unit"] ?: -1
            val idxQty      = colIdx["qty"]       ?: -1
            val idxHarga    = colIdx["harga"]      ?: -1

            // Nama unit and harga are optional; only barcode and qty must exist.
            require(idxBarcode >= 0 && idxQty >= 0) {
                "Kolom 'Barcode' atau 'Qty' tidak ditemukan di header unit. " +
                    "Header ditemukan: ${colIdx.keys.joinToString(", ")}"
            }

            val units = mutableListOf<ImportUnit>()
            // Row 2 is never read; it separates product info from the unit table.
            for (r in 4..sheet.lastRowNum) {
                val row = sheet.getRow(r) ?: continue
                val barcode = getCellString(row.getCell(idxBarcode)).trim()
                // Rows without a barcode are skipped, so trailing empty or formatted rows add
                // nothing.
                if (barcode.isBlank()) continue

                units.add(
                    ImportUnit(
                        barcode   = barcode,
                        namaUnit  = if (idxNamaUnit >= 0) getCellString(row.getCell(idxNamaUnit)).trim() else "",
                        qty       = if (idxQty >= 0) getCellNumeric(row.getCell(idxQty)) else 0.0,
                        harga     = if (idxHarga >= 0) getCellNumeric(row.getCell(idxHarga)).takeIf { it > 0 } else null
                    )
                )
            }

            return UnitImportData(
                noDo         = noDo,
                supplier     = supplier,
                keterangan   = keterangan,
                kodeBarang   = kodeBarang,
                namaBarang   = namaBarang,
                harga        = harga,
                diskon       = diskon,
                kodeProduksi = kodeProduksi,
                units        = units
            )
        }
    }
}

// ─── Helper: scan sheet row for label-value pairs ────────────────────────────
//
// The template uses horizontal label-value pairs like:
//   "No.DO" | "DRAFT-IMP-..." | "Supplier" | "VEN002" | "Keterangan" | "..."
// Cells are read in pairs: the cell at an even index is the label and the
// cell after it is its value. Pairs with a blank label are skipped; labels are
// stored lowercased.

private fun scanLabelValuePairs(row: org.apache.poi.ss.usermodel.Row): Map<String, String> {
    val result = mutableMapOf<String, String>()
    val lastCell = row.lastCellNum
    var i = 0
    // Stops at lastCell - 1 so every label has a value cell; a label in the final cell is dropped.
    // Repeated labels keep the last value.
    while (i < lastCell - 1) {
        val label = getCellString(row.getCell(i)).trim()
        if (label.isNotBlank()) {
            val value = getCellString(row.getCell(i + 1)).trim()
            result[label.lowercase()] = value
        }
        i += 2
    }
    return result
}

// ─── Helper: read any cell as a String (handles type coercion) ───────────────

private fun getCellString(cell: org.apache.poi.ss.usermodel.Cell?): String {
    if (cell == null) return ""
    return when (cell.cellType) {
        org.apache.poi.ss.usermodel.CellType.STRING  -> cell.stringCellValue ?: ""
        org.apache.poi.ss.usermodel.CellType.NUMERIC -> {
            val d = cell.numericCellValue
            // Strip decimal point for integer-like values (e.g. barcode stored as number)
            if (d == d.toLong().toDouble()) d.toLong().toString() else d.toString()
        }
        org.apache.poi.ss.usermodel.CellType.BOOLEAN -> cell.booleanCellValue.toString()
        org.apache.poi.ss.usermodel.CellType.FORMULA -> {
            // Formula cells read the cached string result, and on failure fall back to the cached
            // number, formatted as numeric cells are.
            try { cell.stringCellValue } catch (_: Exception) {
                val d = cell.numericCellValue
                if (d == d.toLong().toDouble()) d.toLong().toString() else d.toString()
            }
        }
        else -> ""
    }
}

// ─── Helper: read any cell as a Double ───────────────────────────────────────

private fun getCellNumeric(cell: org.apache.poi.ss.usermodel.Cell?): Double {
    if (cell == null) return 0.0
    return when (cell.cellType) {
        org.apache.poi.ss.usermodel.CellType.NUMERIC -> cell.numericCellValue
        // Text cells use the same rule as the label values: "12.500" is 12500, "1,5" is 1.5.
        org.apache.poi.ss.usermodel.CellType.STRING  -> parseNumeric(cell.stringCellValue)
        org.apache.poi.ss.usermodel.CellType.FORMULA -> {
            try { cell.numericCellValue } catch (_: Exception) { 0.0 }
        }
        else -> 0.0
    }
}

// ─── Helper: parse a string value as a Double ────────────────────────────────

private fun parseNumeric(value: String?): Double {
    if (value.isNullOrBlank()) return 0.0
    // Like numeric string cells, but dots grouping thousands are dropped, and so are commas grouping
    // thousands before a dot decimal ("1,250.50"); anything that still fails to parse is 0.0.
    val cleaned = value.replace(Regex("[^0-9.,-]"), "")
    val normalized = if (cleaned.matches(Regex("-?\\d{1,3}(\\.\\d{3})+(,\\d*)?"))) cleaned.replace(".", "")
        else if (cleaned.matches(Regex("-?\\d{1,3}((,\\d{3})+\\.\\d+|(,\\d{3}){2,})"))) cleaned.replace(",", "") else cleaned
    return normalized.replace(",", ".").toDoubleOrNull() ?: 0.0
}
