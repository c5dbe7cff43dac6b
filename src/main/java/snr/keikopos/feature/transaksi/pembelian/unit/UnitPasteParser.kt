package snr.keikopos.feature.transaksi.pembelian.unit

/**
 * Parser teks "paste dari Excel" untuk import unit pembelian: baris label-value (data DO)
 * di atas, lalu tabel unit (Barcode, Nama, Qty, Harga).
 */

/** Label yang DIKENALI (normalisasi: label tanpa ':', spasi di-collapse). */
private val LABEL_DIKENAL = setOf(
    "no.do", "no do", "nodo", "no. do", "no. do.", "supplier", "keterangan",
    "kode barang", "nama barang", "harga", "diskon", "kode produksi",
)

/** Normalisasi sel label: trim, NBSP jadi spasi, spasi di-collapse, ':' di belakang dibuang, huruf kecil. */
fun normalisasiSel(sel: String): String =
    sel.trim().replace('\u00A0', ' ').replace(Regex("\\s+"), " ").removeSuffix(":").trim().lowercase()

/**
 * Parse angka yang tahan format tampil sheet: "1000", "1.000", "1,500", "Rp 10.000,50", "1,000.50".
 * Kosong atau tidak terbaca → 0.0.
 */
fun parseAngkaPaste(raw: String?): Double {
    if (raw == null || raw.isBlank()) return 0.0
    var v = raw.trim()
    // teks bebas ("Rp", dsb): buang semua selain angka dan pemisah
    if (!v.matches(Regex("^-?[0-9.,\\s]+$"))) {
        // Removes "Rp", letters and spaces so "Rp 10.000,50" becomes "10.000,50". A '-' anywhere
        // in the text is kept, so "A-1" becomes "-1".
        v = v.replace(Regex("[^0-9.,-]"), "").trim()
    }
    if (v.isBlank()) return 0.0
    // notasi ribuan-ID ("1.000.000,50"): . = ribuan, , = desimal
    val ribuan = Regex("^-?\\d{1,3}(\\.\\d{3})+(,\\d+)?$")
    // Example: "1.000.000,50" gives 1000000.50. "1.500" also matches, so it reads as 1500, not
    // 1.5.
    if (ribuan.matches(v)) return v.replace(".", "").replace(',', '.').toDoubleOrNull() ?: 0.0
    // notasi ribuan-EN ("1,000.50", "1,000,000"): , = ribuan, . = desimal
    val ribuanEn = Regex("^-?\\d{1,3}((,\\d{3})+\\.\\d+|(,\\d{3}){2,})$")
    if (ribuanEn.matches(v)) return v.replace(",", "").toDoubleOrNull() ?: 0.0
    // Fallback: any comma becomes a decimal point. "1,500" reads as 1.5, and a string with several
    // separators that fits neither notation, such as "1.000,5.0", fails to parse and yields 0.0.
    return v.replace(Regex("[^0-9.,-]"), "").replace(',', '.').toDoubleOrNull() ?: 0.0
}

/** Pemisah kolom: tab, lalu ';', lalu ','; default tab. */
fun deteksiPemisah(baris: List<String>): Char = when {
    // Order matters: a tab-separated Excel copy may still hold ';' or ',' inside cells, so tab
    // wins whenever any line has one.
    baris.any { '\t' in it } -> '\t'
    baris.any { ';' in it } -> ';'
    baris.any { ',' in it } -> ','
    else -> '\t'
}

/** Buang satu pasang kutip pembungkus sel, lalu trim isinya. */
private fun bersihkanSel(s: String): String {
    var v = s.trim()
    if (v.length >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
        v = v.substring(1, v.length - 1).trim()
    }
    return v
}

private fun pisahBaris(baris: String, pemisah: Char): List<String> =
    baris.split(pemisah).map { bersihkanSel(it) }.dropLastWhile { it.isBlank() }

/** Scan pasangan label-value dalam satu baris: sel genap = label, sel sesudahnya = nilai. */
private fun scanLabelValue(
    baris: List<String>,
    keluar: MutableMap<String, String>,
) {
    // Pairs are read as (0,1), (2,3), ... An odd trailing label without a value cell is skipped.
    for (i in 0 until baris.size - 1 step 2) {
        val label = normalisasiSel(baris[i])
        if (label.isNotBlank()) {
            val nilai = baris[i + 1].trim()
            // A later non-blank value for the same label overwrites an earlier one.
            if (nilai.isNotBlank()) keluar[label] = nilai
        }
    }
}

fun parseUnitPaste(teks: String): UnitPasteResult {
    val barisMentah = teks.replace("\r\n", "\n").replace('\r', '\n')
        .split('\n').map { it.trimEnd() }.filter { it.isNotBlank() }
    if (barisMentah.isEmpty()) {
        return UnitPasteResult(
            catatan = "Clipboard kosong — salin dulu sel dari Excel (Ctrl+C).",
        )
    }
    val pemisah = deteksiPemisah(barisMentah)
    val tabel = barisMentah.map { pisahBaris(it, pemisah) }
    val kolomMaks = tabel.maxOfOrNull { it.size } ?: 0

    // 1) Tabel unit: baris pertama yang memuat sel berawalan 'Barcode'.
    val idxHeader = tabel.indexOfFirst { baris ->
        baris.any { normalisasiSel(it).startsWith("barcode") }
    }
    val adaHeader = idxHeader >= 0
    var iBarcode = -1
    var iNama = -1
    var iQty = -1
    var iHarga = -1
    if (adaHeader) {
        tabel[idxHeader].forEachIndexed { i, sel ->
            val n = normalisasiSel(sel)
            when {
                // Only the first matching column per role is taken. A header like "Harga Jual"
                // counts for harga because matching is by prefix.
                n.startsWith("barcode") && iBarcode < 0 -> iBarcode = i
                n.startsWith("nama") && iNama < 0 -> iNama = i
                (n.startsWith("qty") || n.startsWith("jumlah")) && iQty < 0 -> iQty = i
                n.startsWith("harga") && iHarga < 0 -> iHarga = i
            }
        }
    }

    // 2) Baris label di atas tabel unit → data DO. Tanpa header, tabel unit mulai di
    // baris pertama yang sel pertamanya bukan label dikenal.
    val awalUnit = if (adaHeader) idxHeader else tabel.indexOfFirst { baris ->
        baris.isEmpty() || normalisasiSel(baris[0]) !in LABEL_DIKENAL
    }.let { if (it < 0) tabel.size else it }
    val petaLabel = mutableMapOf<String, String>()
    // Only rows above the unit table are scanned, so labels below the table are ignored.
    tabel.subList(0, awalUnit).forEach { scanLabelValue(it, petaLabel) }

    val barisUnit = tabel.drop(if (adaHeader) idxHeader + 1 else awalUnit)
    val units = buildList {
        barisUnit.forEach { baris ->
            val barcode = if (adaHeader && iBarcode in baris.indices) baris[iBarcode].trim()
            else baris.getOrNull(0)?.trim() ?: ""
            // Rows with no barcode, including short rows without that column, are skipped
            // silently.
            if (barcode.isBlank()) return@forEach
            val namaUnit = if (adaHeader && iNama in baris.indices) baris[iNama].trim()
            else if (!adaHeader) baris.getOrNull(1)?.trim() ?: "" else ""
            val qtyRaw = if (adaHeader && iQty in baris.indices) baris[iQty]
            else if (!adaHeader) baris.getOrNull(2) else null
            val hargaRaw = if (adaHeader && iHarga in baris.indices) baris[iHarga]
            else if (!adaHeader) baris.getOrNull(3) else null
            add(
                ImportUnit(
                    barcode = barcode, namaUnit = namaUnit,
                    qty = parseAngkaPaste(qtyRaw).takeIf { it > 0 } ?: 1.0,
                    harga = parseAngkaPaste(hargaRaw).takeIf { it > 0 },
                ),
            )
        }
    }

    val data = UnitImportData(
        noDo = petaLabel["no.do"] ?: petaLabel["no do"] ?: petaLabel["nodo"]
            ?: petaLabel["no. do"] ?: petaLabel["no. do."] ?: "",
        supplier = petaLabel["supplier"] ?: "",
        keterangan = petaLabel["keterangan"] ?: "",
        kodeBarang = petaLabel["kode barang"] ?: "",
        namaBarang = petaLabel["nama barang"] ?: "",
        harga = parseAngkaPaste(petaLabel["harga"]),
        diskon = parseAngkaPaste(petaLabel["diskon"]),
        kodeProduksi = petaLabel["kode produksi"] ?: "",
        units = units,
    )
    val catatan = buildList {
        if (pemisah != '\t') add("pemisah kolom '$pemisah'")
        if (!adaHeader) add("baris header 'Barcode' tidak ada — kolom dibaca berurutan (Barcode, Nama, Qty, Harga)")
        if (adaHeader && iQty < 0) add("kolom Qty tidak ada — tiap unit dianggap 1")
        if (units.isEmpty()) add("tidak ada baris unit yang terbaca")
    }.joinToString("; ").takeIf { it.isNotBlank() }

    return UnitPasteResult(
        data = data,
        barisDibaca = barisMentah.size,
        kolomMaks = kolomMaks,
        adaHeader = adaHeader,
        pemisah = pemisah,
        catatan = catatan,
    )
}
