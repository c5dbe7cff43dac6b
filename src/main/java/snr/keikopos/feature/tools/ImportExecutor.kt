/*
 * Writes a confirmed ImportSummary to the database in a fixed order: jenis, suppliers and customer
 * types first, then one item per group. Each of the first three steps builds a map from the
 * upper-cased name to a code or id, so every later lookup ignores case and still works for names
 * that were not created because an option was off. The groups are handled one by one; automatic
 * codes are taken from the same generator the preview uses, and kodeDibagikan carries the codes
 * already given out from one group to the next so none is handed out twice. An exception in any
 * group stops the loop, and the groups after it are not attempted.
 */
package snr.keikopos.feature.tools

import java.util.UUID
import snr.keikopos.db.DatabaseHelper
import snr.keikopos.db.entities.BarangHargaCustomerEntity
import snr.keikopos.db.entities.BarangVarianEntity
import snr.keikopos.db.entities.CustomerTypeEntity
import snr.keikopos.db.entities.SupplierEntity
import snr.keikopos.models.toModel
import snr.keikopos.models.BarangModel
import snr.keikopos.models.JenisModel
import snr.keikopos.shared.repository.BarangRepository
import snr.keikopos.util.DateTimeUtils

/**
 * Simpan hasil pratinjau import barang: jenis, supplier dan tipe customer baru (bila opsinya
 * aktif), lalu tiap kelompok sebagai satu barang dengan stok awal, harga per tipe customer dan
 * varian kelompok yang digabung. Baris yang ditolak menghentikan import dengan pesan
 * "Baris n: …" (nomor baris di Excel).
 */
object ImportExecutor {

    /**
     * Both timestamps are taken once, so every row written in one run shares the same rowVersion
     * and the same time string.
     */
    suspend fun executeImport(summary: ImportSummary, options: ImportOptions) {
        val db = DatabaseHelper.database
        val repo = BarangRepository(db)
        val now = System.currentTimeMillis()
        val waktu = DateTimeUtils.getCurrentDateTimeString()

        // Every jenis goes into the map, new or not, so rows can be mapped to a code even when
        // autoTambahJenis is off.
        val jenisKode = HashMap<String, String>()
        summary.jenisItems.forEach { j ->
            jenisKode[j.nama.uppercase()] = j.kode
            if (j.isNew && options.autoTambahJenis) {
                repo.saveJenis(JenisModel(id = "", kode = j.kode, nama = j.nama))
            }
        }
        val supplierKode = HashMap<String, String>()
        summary.supplierItems.forEach { s ->
            supplierKode[s.nama.uppercase()] = s.kode
            // A new supplier is written only when its option is on and no supplier with that code
            // exists yet.
            if (s.isNew && options.autoTambahSupplier && db.supplierDao().selectByKode(s.kode) == null) {
                db.supplierDao().upsert(SupplierEntity(id = UUID.randomUUID().toString(), kode = s.kode, nama = s.nama, rowVersion = now))
            }
        }
        val tipeId = HashMap<String, String>()
        // Seeded from the active types, so existing types keep their id and are never created
        // again.
        db.customerTypeDao().selectAllActive().forEach { tipeId[it.nama.uppercase()] = it.id }
        summary.customerTypeItems.forEach { t ->
            if (tipeId[t.nama.uppercase()] == null && options.autoTambahCustomerType) {
                val id = UUID.randomUUID().toString()
                // The maximum is queried again for each new type, so two new types after an
                // existing maximum of 3 get 4 and then 5; with no types at all the first one gets
                // 1.
                val urut = (db.customerTypeDao().selectAllActive().maxOfOrNull { it.sortOrder } ?: 0) + 1
                db.customerTypeDao().upsert(CustomerTypeEntity(id = id, nama = t.nama, sortOrder = urut, createdAt = now, rowVersion = now))
                // Storing the new id means a repeated name later in the list reuses it instead of
                // creating a second type.
                tipeId[t.nama.uppercase()] = id
            }
        }

        // Kode otomatis seperti pratinjau menampilkannya: jenis + urutan, melewati kode yang ada dan yang sudah dibagikan.
        val kodeAda = summary.groups.flatMap { it.allRows }.mapNotNull { it.existingKode }.toSet() + summary.kodeBarangAda
        // Grows with each code the generator hands out, so later groups skip it.
        val kodeDibagikan = mutableSetOf<String>()
        summary.groups.forEach { g ->
            val row = g.barangInduk
            try {
                // Unknown jenis names fall back to their first three upper-case letters padded
                // with X, so "ab" becomes "ABX".
                val kodeJenis = jenisKode[row.jenis.uppercase()] ?: row.jenis.uppercase().take(3).padEnd(3, 'X')
                // Priority: a code already found for the row, then a generated one when autoKode
                // is on, otherwise the typed code with spaces trimmed.
                val kode = row.existingKode ?: if (options.autoKode) {
                    ImportParser.generateKodeBarang(kodeJenis, kodeAda, kodeDibagikan).also { kodeDibagikan += it }
                } else row.kode.trim()
                // Only an item with isDeleted 0 is updated in place; otherwise a new model with a
                // fresh id is built for the same code.
                val lama = db.barangDao().selectByKode(kode)?.takeIf { it.isDeleted == 0 }
                // A group counts as merged only when it also has variants; otherwise it is saved
                // as a plain item.
                val gabung = g.isMerged && g.varian.isNotEmpty()
                // Fields not set in copy keep the stored item's values, so re-importing does not
                // clear them.
                val barang = (lama?.toModel() ?: BarangModel(id = UUID.randomUUID().toString(), kode = kode, createdAt = waktu)).copy(
                    nama = if (gabung) row.namaInduk.ifBlank { row.nama } else row.nama,
                    jenis = row.jenis.takeIf { it.isNotBlank() }?.let { kodeJenis },
                    satuan = row.satuan.ifBlank { "PCS" },
                    hpp = row.hpp,
                    harga = row.harga,
                    supplier = row.supplier?.let { supplierKode[it.uppercase()] ?: it },
                    updatedAt = waktu,
                )
                // The code of the saved item is used from here on for stock, prices and variants.
                val tersimpan = repo.saveBarang(barang)
                // A merged item gets the group's total stock; a plain item gets its own row's
                // stock.
                repo.updateStockAwal(tersimpan.kode, row.lokasi, if (gabung) g.totalStok else row.stok, row.hpp)
                row.hargaPerType.forEach { (tipe, harga) ->
                    val id = tipeId[tipe.uppercase()] ?: return@forEach
                    // An existing price for the same item and type keeps its id, so the upsert
                    // updates it instead of adding a second price.
                    val ada = db.barangHargaCustomerDao().selectByBarang(tersimpan.kode).firstOrNull { it.customerTypeId == id }
                    db.barangHargaCustomerDao().upsert(
                        BarangHargaCustomerEntity(ada?.id ?: UUID.randomUUID().toString(), tersimpan.kode, id, harga, rowVersion = now)
                    )
                }
                if (gabung) {
                    // Existing variants are read once before the loop and matched on attribute
                    // name and value.
                    val varianAda = db.barangVarianDao().selectByBarang(tersimpan.kode)
                    // The variant value is the row's tipe, or its name when tipe is blank; the
                    // barcode is null when the row code is blank or equals the item code.
                    g.allRows.forEach { v ->
                        val ada = varianAda.firstOrNull { it.atribut1 == g.varianName && it.nilai1 == v.tipe.ifBlank { v.nama } }
                        db.barangVarianDao().upsert(
                            BarangVarianEntity(
                                id = ada?.id ?: UUID.randomUUID().toString(),
                                kodeBarang = tersimpan.kode,
                                atribut1 = g.varianName,
                                nilai1 = v.tipe.ifBlank { v.nama },
                                barcode = v.kode.ifBlank { null }?.takeIf { it != tersimpan.kode },
                                hpp = v.hpp,
                                harga = v.harga,
                                stok = v.stok,
                                rowVersion = now,
                            )
                        )
                    }
                }
            } catch (e: Exception) {
                // rowIndex is counted from zero, so rowIndex 4 is reported as "Baris 5"; the
                // original exception is kept as the cause.
                throw Exception("Baris ${row.rowIndex + 1}: ${e.message}", e)
            }
        }
    }
}
