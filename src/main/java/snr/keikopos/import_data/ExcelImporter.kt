/*
 * Imports suppliers, items and customers from the first sheet of an .xlsx workbook into the local
 * database, and returns a short summary string of counts. The supplier and customer paths read
 * every row after the header, skip rows whose name cell (column 1) is blank, and generate an SPL
 * or CST code when the code cell is empty or already used. Each saved entity goes into an
 * in-memory map keyed by code, so later rows in the same file see codes assigned earlier. Item
 * import is handed to ImportParser and ImportExecutor. cellText keeps numeric codes and phone
 * numbers as whole digits.
 */
package snr.keikopos.import_data

import java.io.File
import java.io.FileInputStream
import java.math.BigDecimal
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import org.apache.poi.ss.usermodel.Cell
import org.apache.poi.ss.usermodel.CellType
import org.apache.poi.xssf.usermodel.XSSFWorkbook

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.CustomerEntity
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.feature.tools.ImportExecutor
import snr.keikopos.feature.tools.ImportOptions
import snr.keikopos.feature.tools.ImportParser

object ExcelImporter {

    suspend fun importSupplier(file: File): String = withContext(Dispatchers.IO) {
        // The stream is closed right after the workbook is built because the whole file is loaded
        // into memory; the workbook itself is closed in the finally block.
        val wb = FileInputStream(file).use { XSSFWorkbook(it) }
        try {
        val sheet = wb.getSheetAt(0)
        val db = DatabaseHelper.getDatabase()
        val supplierDao = db.supplierDao()
        val now = System.currentTimeMillis()
        var created = 0
        var gagal = 0

        // Ambil existing kode untuk cek duplikat
        val existingSup = supplierDao.selectAllList().associateBy { it.kode }.toMutableMap()

        // Row 0 is the header. lastRowNum is inclusive, and rows that were never written come back
        // null and are skipped.
        for (r in 1..sheet.lastRowNum) {
            val row = sheet.getRow(r) ?: continue
            val nama = row.getCell(1)?.toString()?.trim() ?: continue
            if (nama.isBlank()) continue
            val kode = cellText(row.getCell(0))?.trim() ?: ""

            // The next code comes from the highest numeric suffix among SPL keys. With keys
            // SPL0007, SPL0012, SPLX and ABC, SPLX and ABC are dropped, so lastNum is 12 and the
            // new code is SPL0013.
            if (kode.isBlank() || existingSup.containsKey(kode)) {
                // Auto-generate jika kode kosong atau duplikat
                val lastNum = existingSup.keys
                    .filter { it.startsWith("SPL") }
                    .mapNotNull { it.substring(3).toIntOrNull() }
                    .maxOrNull() ?: 0
                // padStart only pads and never truncates, so suffix 10000 gives SPL10000.
                val newKode = "SPL${(lastNum + 1).toString().padStart(4, '0')}"
                // If the generated code is already taken, the row is skipped and counted neither
                // as created nor as failed.
                if (existingSup.containsKey(newKode)) continue

                try {
                    val entity = SupplierEntity(
                        id = UUID.randomUUID().toString(),
                        kode = newKode,
                        nama = nama,
                        // Kolom template supplier: Kode, Nama, Alamat, Telepon, Email, CP.
                        alamat = row.getCell(2)?.toString()?.trim(),
                        telp = cellText(row.getCell(3))?.trim(),
                        email = row.getCell(4)?.toString()?.trim(),
                        contactPerson = row.getCell(5)?.toString()?.trim(),
                        rowVersion = now,
                    )
                    supplierDao.upsert(entity)
                    // Recording the code here lets the next blank or duplicate row compute a
                    // higher number instead of reusing this one.
                    existingSup[newKode] = entity
                    created++
                } catch (e: Exception) { gagal++ }
                continue
            }

            // This branch runs only for a non-blank code that is not yet in the map.
            try {
                val entity = SupplierEntity(
                    id = UUID.randomUUID().toString(),
                    kode = kode,
                    nama = nama,
                    // Kolom template supplier: Kode, Nama, Alamat, Telepon, Email, CP.
                    alamat = row.getCell(2)?.toString()?.trim(),
                    telp = cellText(row.getCell(3))?.trim(),
                    email = row.getCell(4)?.toString()?.trim(),
                    contactPerson = row.getCell(5)?.toString()?.trim(),
                    rowVersion = now,
                )
                supplierDao.upsert(entity)
                existingSup[kode] = entity
                created++
            } catch (e: Exception) {
                // skip failed insert
                gagal++
            }
        }
        "Supplier: $created baru" + if (gagal > 0) ", $gagal gagal" else ""
        } finally {
            // Closed even when a DAO call throws outside the per-row try blocks.
            wb.close()
        }
    }

    /**
     * runBlocking blocks the calling thread until the item import has finished.
     */
    fun importBarang(file: File): String = runBlocking {
        /**
         * Data mentah hasil parsing baris Excel - belum disimpan ke database
         */
        data class RawRow(
            val kode: String?,
            val nama: String,
            val jenis: String?,
            val satuan: String?,
            val stok: Double,
            val lokasi: String?,
            val noBatch: String?,
            val tglExpired: String?,
            val supplier: String?,
            val hpp: Double,
            val harga: Double,
            val customerTypePrices: Map<String, Double>
        )

        // Its string becomes the result of runBlocking and of this function.
        importBarangData(file)
    }

    /** Import barang dari template barang dengan opsi bawaan (kode, jenis, supplier dan tipe otomatis). */
    private suspend fun importBarangData(file: File): String {
        // Default options are used for both parsing and execution, so the counts reported come
        // from the same settings.
        val opsi = ImportOptions()
        val summary = ImportParser.parseBarangExcel(file.path, opsi)
        ImportExecutor.executeImport(summary, opsi)
        // The counts are read from the parse summary, not from the execution step.
        return "Barang: ${summary.newBarangCount} baru, ${summary.existingBarangCount} diperbarui"
    }

    fun importCustomer(file: File): String = runBlocking {
        val workbook = FileInputStream(file).use { XSSFWorkbook(it) }
        try {
        val sheet = workbook.getSheetAt(0)
        val db = DatabaseHelper.database
        val customerDao = db.customerDao()
        val now = System.currentTimeMillis()

        var created = 0
        var gagal = 0
        val existingKode = customerDao.selectAllList().associateBy { it.kode }.toMutableMap()

        // Follows the same header-skipping row walk as the supplier import.
        for (i in 1..sheet.lastRowNum) {
            val row = sheet.getRow(i) ?: continue
            val nama = row.getCell(1)?.toString()?.trim() ?: continue
            if (nama.isBlank()) continue

            var kode = cellText(row.getCell(0))?.trim() ?: ""
            if (kode.isBlank() || existingKode.containsKey(kode)) {
                // Same numbering rule as for suppliers: with existing keys CST0003 and CST0009,
                // the new code is CST0010.
                val maxSeq = existingKode.keys
                    .filter { it.startsWith("CST") }
                    .mapNotNull { it.substring(3).toIntOrNull() }
                    .maxOrNull() ?: 0
                kode = "CST${(maxSeq + 1).toString().padStart(4, '0')}"
            }
            // This is true here only when the generated code already exists; such a row is skipped
            // without being counted.
            if (existingKode.containsKey(kode)) continue

            try {
                // Only the name, the address (column 2) and the phone (column 3, stored as cpTelp)
                // are read; every other field is null.
                val entity = CustomerEntity(
                    id = UUID.randomUUID().toString(),
                    kode = kode,
                    nama = nama,
                    // Kolom template customer: Kode, Nama, Alamat, Telepon, Email, TipeHarga.
                    cpNama = null,
                    cpTelp = cellText(row.getCell(3))?.trim(),
                    alamat = row.getCell(2)?.toString()?.trim(),
                    alamat2 = null,
                    rt = null, rw = null, kelurahan = null, kecamatan = null,
                    kabupaten = null, kota = null, propinsi = null, negara = null,
                    kodePos = null, customerType = null, customerTermin = null,
                    plafon = null, nilaiBelanjaTunai = null, nilaiBelanjaKredit = null,
                    keterangan = null, createdAt = now,
                    tanggalLahir = null, catatan = null
                )
                customerDao.upsert(entity)
                // Adding the new code to the map keeps later generated codes unique within this
                // import.
                existingKode[kode] = entity
                created++
            } catch (_: Exception) { gagal++ }
        }
        "Customer: $created baru" + if (gagal > 0) ", $gagal gagal" else ""
        } finally {
            workbook.close()
        }
    }

    /** Teks sel; angka ditulis utuh tanpa bentuk desimal atau eksponen (6.28123456789E11 → "628123456789"). */
    private fun cellText(cell: Cell?): String? =
        if (cell != null && cell.cellType == CellType.NUMERIC)
            /**
             * stripTrailingZeros alone would turn 100.0 into 1E+2, and toPlainString turns it back
             * into "100". 12.50 becomes "12.5".
             */
            BigDecimal.valueOf(cell.numericCellValue).stripTrailingZeros().toPlainString()
        else cell?.toString()

    /**
     * Ubah tanggal dd/mm/yyyy menjadi yyyy-mm-dd; format lain dikembalikan apa adanya
     */
    private fun parseTanggal(input: String?): String? {
        // Null or blank input gives null.
        if (input == null || input.isBlank()) return null
        return try {
            // Coba parse sebagai tanggal langsung
            if (input.contains("/")) {
                // Exactly three slash-separated parts are reordered as year-month-day, and a
                // one-digit day or month is padded to two digits. Any other number of parts
                // returns the input unchanged.
                val parts = input.split("/")
                if (parts.size == 3) {
                    "${parts[2]}-${parts[1].padStart(2, '0')}-${parts[0].padStart(2, '0')}"
                } else input
            } else {
                // Format lain dikembalikan apa adanya
                input
            }
        } catch (_: Exception) { null }
    }
}
