package snr.keikopos.import_data

/**
 * Qty wajar maksimal per baris histori barang; nilai mutlak di atas ini dibuang.
 */
const val BATAS_QTY_WAJAR = 1_000_000.0

/**
 * Buang baris qty kosong, tak hingga/NaN, atau melebihi [batas] sebelum dipakai.
 * Hasil: (baris yang lolos, baris yang dibuang).
 */
fun saringQty(
    qty: List<Pair<String, QtyBaris>>,
    batas: Double = BATAS_QTY_WAJAR
): Pair<List<Pair<String, QtyBaris>>, List<QtyDibuang>> {
    val lolos = ArrayList<Pair<String, QtyBaris>>(qty.size)
    val dibuang = ArrayList<QtyDibuang>()
    qty.forEach { (kode, r) ->
        val q = r.qty
        // NaN/Infinity ikut dibuang dan dicatat.
        if (q == null || kotlin.math.abs(q) > batas || !(kotlin.math.abs(q) <= Double.MAX_VALUE)) {
            // A null qty is recorded as NaN because QtyDibuang.qty cannot hold null.
            dibuang.add(QtyDibuang(kode, r.noTrx, r.idx, q ?: Double.NaN))
        } else {
            lolos.add(kode to r)
        }
    }
    return lolos to dibuang
}

/**
 * Pemeta kode lokasi penyimpanan web POS → lokasi lokal yang dikenal di [daftarLokasi].
 * Nilai kosong → "TK"; bila daftar lokasi kosong, nilai dipakai apa adanya (huruf besar);
 * lokasi tak dikenal → null.
 */
fun pemetaLokasi(daftarLokasi: Collection<String>): (String?) -> String? {
    val sah = daftarLokasi.mapNotNull { it.trim().uppercase().ifEmpty { null } }.toSet()
    // This is the same set as sah; an empty set means "accept any value" at line 78, not "reject
    // all".
    val bawaan = sah.ifEmpty { emptySet() }
    return { nilai ->
        val v = nilai?.trim().orEmpty()
        when {
            // Blank or null input always maps to "TK", even when "TK" is not in daftarLokasi.
            v.isEmpty() -> "TK"
            bawaan.isEmpty() -> v.uppercase()
            v.uppercase() in bawaan -> v.uppercase()
            else -> null // tak dikenal
        }
    }
}

/**
 * Gabung baris detail kembar (no_trx+idx sama) jadi satu baris per (no_trx, idx) dengan
 * qty dijumlah. Baris pertama tiap kunci dipakai sebagai contoh untuk [salinQty];
 * urutan kemunculan pertama dipertahankan.
 */
fun <T> gabungDetailKembar(
    baris: List<T>,
    noTrx: (T) -> String,
    idx: (T) -> Int,
    qty: (T) -> Double?,
    salinQty: (T, Double) -> T
): List<T> {
    val urutan = ArrayList<Pair<String, Int>>()
    val total = LinkedHashMap<Pair<String, Int>, Double>()
    val contoh = LinkedHashMap<Pair<String, Int>, T>()
    // Dua tahap: total dijumlah di seluruh baris dulu, baru hasil dibentuk.
    baris.forEach { b ->
        val k = noTrx(b) to idx(b)
        // The first row for a key is the template; later duplicates add only their qty, so their
        // other fields are dropped.
        if (k !in total) {
            urutan.add(k)
            contoh[k] = b
            total[k] = 0.0
        }
        // A null qty counts as 0, so rows 1.0, null and 2.5 on one key give 3.5.
        total[k] = (total[k] ?: 0.0) + (qty(b) ?: 0.0)
    }
    // Safe to force-unwrap because contoh and total get the key at the same moment.
    return urutan.map { k -> salinQty(contoh[k]!!, total[k] ?: 0.0) }
}

/**
 * Nama satuan multi-harga yang aman dipakai: null bila kosong atau sama dengan
 * satuan induk (tanpa peduli huruf besar/kecil).
 */
fun satuanMultiHargaAman(nama: String?, satuanInduk: String?): String? {
    val n = nama?.trim().orEmpty()
    if (n.isEmpty()) return null
    val induk = satuanInduk?.trim().orEmpty()
    // "pcs" against "PCS" returns null; a blank parent unit never cancels the name.
    return if (induk.isNotEmpty() && n.equals(induk, ignoreCase = true)) null else n
}

// Kata kunci nama barang isi ulang/PPOB.
private val KATA_KUNCI_PPOB = listOf("PULSA")

const val CONSIGNOR_PPOB = "MoPul"
const val JENIS_PPOB = "1000"

/** Kode customer penampung untuk kode kosong atau tidak dikenal. */
const val CUSTOMER_PENAMPUNG = "000"

/**
 * Deteksi barang isi ulang/PPOB: consignor [CONSIGNOR_PPOB], jenis [JENIS_PPOB]
 * (bagian sebelum '.'), atau nama memuat salah satu kata kunci.
 */
fun barangPpob(nama: String?, consignor: String?, jenis: String? = null): Boolean {
    val c = consignor?.trim().orEmpty()
    if (c.equals(CONSIGNOR_PPOB, ignoreCase = true)) return true
    // "1000.05" trims to "1000" and counts as PPOB; "10000" does not.
    val j = jenis?.trim()?.substringBefore('.').orEmpty().trim()
    if (j == JENIS_PPOB) return true
    val n = nama?.trim()?.uppercase().orEmpty()
    // This is a substring match, so any name containing PULSA matches.
    return n.isNotEmpty() && KATA_KUNCI_PPOB.any { n.contains(it) }
}

/**
 * Pemeta kode customer: kode yang ada dipakai apa adanya; kode kosong atau tidak ada →
 * [CUSTOMER_PENAMPUNG]. Kode tidak ada (yatim) dikumpulkan di set yang ikut dikembalikan.
 */
fun pemetaCustomerYatim(kodeAda: (String) -> Boolean): Pair<(String) -> String, Set<String>> {
    // Insertion order keeps orphan codes in first-seen order; a repeated orphan is stored once.
    val yatim = linkedSetOf<String>()
    val peta: (String) -> String = { kode ->
        val k = kode.trim()
        when {
            k.isEmpty() -> CUSTOMER_PENAMPUNG
            kodeAda(k) -> k
            else -> { yatim.add(k); CUSTOMER_PENAMPUNG }
        }
    }
    // The set is live and keeps filling as the returned function is called, so read it after
    // mapping is done.
    return peta to yatim
}
