package snr.keikopos.import_data

import java.io.File
import java.io.FileInputStream
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.apache.poi.xssf.usermodel.XSSFWorkbook

import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.SupplierEntity

class ExcelImporter {

    suspend fun importSupplier(file: File): String = withContext(Dispatchers.IO) {
        val wb = XSSFWorkbook(FileInputStream(file))
        val sheet = wb.getSheetAt(0)
        val db = DatabaseHelper.getDatabase()
        val supplierDao = db.supplierDao()
        // Every row imported in one run gets the same timestamp.
        val now = System.currentTimeMillis()
        var created = 0

        // Ambil existing kode untuk cek duplikat
        val existingSup = supplierDao.selectAllList().associateBy { it.kode }.toMutableMap()

        // Row 0 is taken as a header; lastRowNum is inclusive, and rows POI never stored come back
        // null and are skipped.
        for (r in 1..sheet.lastRowNum) {
            val row = sheet.getRow(r) ?: continue
            val nama = row.getCell(1)?.toString()?.trim() ?: continue
            if (nama.isBlank()) continue
            val kode = row.getCell(0)?.toString()?.trim() ?: ""

            // A blank or already-taken code gets the next SPL number: existing SPL0007 and SPL0012
            // give SPL0013. Numbers above 9999 are no longer padded.
            if (kode.isBlank() || existingSup.containsKey(kode)) {
                // Auto-generate jika kode kosong atau duplikat
                val lastNum = existingSup.keys
                    .filter { it.startsWith("SPL") }
                    .mapNotNull { it.substring(3).toIntOrNull() }
                    .maxOrNull() ?: 0
                val newKode = "SPL${(lastNum + 1).toString().padStart(4, '0')}"
                // If the generated code is somehow already taken, the row is dropped and not
                // counted.
                if (existingSup.containsKey(newKode)) continue

                try {
                    val entity = SupplierEntity(
                        UUID.randomUUID().toString(),
                        newKode,
                        nama,
                        row.getCell(2)?.toString()?.trim(),
                        row.getCell(3)?.toString()?.trim(),
                        row.getCell(4)?.toString()?.trim(),
                        null,
                        row.getCell(5)?.toString()?.trim(),
                        null, null, null, null, null, null, null, null,
                        now,
                        0,
                        0
                    )
                    supplierDao.upsert(entity)
                    // Recording the code here makes a repeated code later in the same sheet count
                    // as taken, and moves the next generated number up.
                    existingSup[newKode] = entity
                    created++
                } catch (e: Exception) {}
                continue
            }

            try {
                val entity = SupplierEntity(
                    UUID.randomUUID().toString(),
                    kode,
                    nama,
                    row.getCell(2)?.toString()?.trim(),
                    row.getCell(3)?.toString()?.trim(),
                    row.getCell(4)?.toString()?.trim(),
                    null,
                    row.getCell(5)?.toString()?.trim(),
                    null, null, null, null, null, null, null, null,
                    now,
                    0,
                    0
                )
                supplierDao.upsert(entity)
                existingSup[kode] = entity
                created++
            } catch (e: Exception) {
                // skip failed insert
            }
        }
        wb.close()
        "Supplier: $created baru"
    }
}
