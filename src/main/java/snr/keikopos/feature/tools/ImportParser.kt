package snr.keikopos.feature.tools

import snr.keikopos.db.DatabaseHelper

/**
 * Baca template import barang jadi ringkasan pratinjau: baris dikelompokkan (varian "Induk - Tipe"
 * digabung ke induknya), barang yang kodenya sudah ada ditandai, dan jenis, supplier serta tipe
 * customer yang dipakai baris didaftar baru atau sudah ada.
 */
object ImportParser {

    suspend fun parseBarangExcel(filePath: String, options: ImportOptions): ImportSummary {
        val semua = parseBarangExcelFile(filePath)
        // Baris dengan kode sama (atau tanpa kode dengan nama sama) hanya diambil yang pertama.
        val rows = semua.distinctBy { if (it.kode.isBlank()) "N:" + it.nama.uppercase() else "K:" + it.kode.uppercase() }
        val db = DatabaseHelper.database
        val barangAda = db.barangDao().selectAllList().filter { it.isDeleted == 0 }.associateBy { it.kode.uppercase() }
        rows.forEach { r -> if (r.kode.isNotBlank()) r.existingKode = barangAda[r.kode.uppercase()]?.kode }

        val jenisAda = db.jenisDao().selectAllList().filter { it.isDeleted == 0 }
        val kodeJenisDipakai = jenisAda.mapTo(mutableSetOf()) { it.kode.uppercase() }
        val jenisItems = rows.map { it.jenis }.filter { it.isNotBlank() }.distinctBy { it.uppercase() }.map { j ->
            val ada = jenisAda.firstOrNull { it.kode.equals(j, true) || it.nama.equals(j, true) }
            if (ada != null) JenisPreviewItem(j, ada.kode, isNew = false, existingKode = ada.kode)
            else JenisPreviewItem(j, kodeJenisBaru(j, kodeJenisDipakai))
        }
        val supplierAda = db.supplierDao().selectAllList().filter { it.isDeleted == 0 }
        val supplierItems = rows.mapNotNull { it.supplier }.distinctBy { it.uppercase() }.map { s ->
            val ada = supplierAda.firstOrNull { it.kode.equals(s, true) || it.nama.equals(s, true) }
            if (ada != null) SupplierPreviewItem(ada.kode, ada.nama ?: ada.kode, isNew = false)
            else SupplierPreviewItem(s.uppercase(), s)
        }
        val tipeAda = db.customerTypeDao().selectAllActive()
        val customerTypeItems = rows.flatMap { it.hargaPerType.keys }.distinctBy { it.uppercase() }.map { t ->
            val ada = tipeAda.firstOrNull { it.nama.equals(t, true) }
            CustomerTypePreviewItem(t, isNew = ada == null, existingId = ada?.id)
        }

        val groups = if (options.autoGabungVarian) groupRows(rows)
        else rows.mapIndexed { i, row -> ImportGroup(i + 1, row, emptyList(), false) }.toMutableList()
        val jenisBaru = jenisItems.filter { it.isNew }.map { it.nama }
        val supplierBaru = supplierItems.filter { it.isNew }.map { it.nama }
        return ImportSummary(
            groups = groups,
            newBarangCount = groups.count { it.barangInduk.existingKode == null },
            existingBarangCount = groups.count { it.barangInduk.existingKode != null },
            newJenisCount = jenisBaru.size,
            newJenisNames = jenisBaru,
            newSupplierCount = supplierBaru.size,
            newSupplierNames = supplierBaru,
            totalRows = semua.size,
            duplicatesRemoved = semua.size - rows.size,
            jenisItems = jenisItems,
            supplierItems = supplierItems,
            customerTypeItems = customerTypeItems,
            kodeBarangAda = db.barangDao().selectAfter(Long.MIN_VALUE).map { it.kode }.toSet(),
        )
    }

    /**
     * Baris bertipe dengan induk dan jenis yang sama jadi satu kelompok: baris pertama induknya,
     * sisanya varian. Baris tanpa tipe berdiri sendiri.
     */
    fun groupRows(rows: List<ImportRow>): MutableList<ImportGroup> {
        val groups = mutableListOf<ImportGroup>()
        val perInduk = LinkedHashMap<String, MutableList<ImportRow>>()
        rows.forEach { r ->
            val kunci = if (r.tipe.isBlank()) "#${r.rowIndex}" else r.namaInduk.uppercase() + "|" + r.jenis.uppercase()
            perInduk.getOrPut(kunci) { mutableListOf() } += r
        }
        perInduk.values.forEach { anggota ->
            val varian = anggota.drop(1)
            groups += ImportGroup(
                id = groups.size + 1,
                barangInduk = anggota.first(),
                varian = varian,
                isMerged = varian.isNotEmpty(),
                suggestedBy = if (varian.isNotEmpty()) "nama" else "",
            )
        }
        return groups
    }

    /**
     * Kode jenis baru: tiga huruf pertama nama (diisi 'X'), diberi nomor 2, 3, … bila sudah ada di
     * [dipakai]; kode yang dipilih ditambahkan ke [dipakai].
     */
    fun kodeJenisBaru(nama: String, dipakai: MutableSet<String>): String {
        val dasar = nama.uppercase().take(3).padEnd(3, 'X')
        var kode = dasar
        var n = 2
        while (kode in dipakai) kode = dasar + n++
        dipakai += kode
        return kode
    }

    /** Kode barang baru: [jenisKode] + nomor urut 4 digit pertama yang belum ada di [existing] atau [used]. */
    fun generateKodeBarang(jenisKode: String, existing: Set<String>, used: Set<String>): String {
        var n = 1
        while (true) {
            val kode = jenisKode + n.toString().padStart(4, '0')
            if (kode !in existing && kode !in used) return kode
            n++
        }
    }
}
