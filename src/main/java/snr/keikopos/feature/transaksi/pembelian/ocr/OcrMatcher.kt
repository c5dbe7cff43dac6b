package snr.keikopos.feature.transaksi.pembelian.ocr

import snr.keikopos.models.SupplierModel
import snr.keikopos.models.v_BarangModel

/** Skor fuzzy 0..100 untuk nama. 100 = identik, 1..99 = proporsi kecocokan, 0 = tak ada match. */
fun skorFuzzyNama(faktur: String, master: String): Int {
    val a = faktur.trim().lowercase().replace(Regex("\\s+"), " ")
    val b = master.trim().lowercase().replace(Regex("\\s+"), " ")
    if (a.isBlank() || b.isBlank()) return 0
    if (a == b) return 100
    return when {
        // Containment always scores 70..100, while the bigram path tops out at 60, so a substring
        // match always outranks a bigram match. For example, "indomie" inside "indomie goreng"
        // gives r = 7/14 = 0.5, so the score is 85. When a is longer than b, r is b.length / a.length,
        // so only identical names score 100.
        b.contains(a) || a.contains(b) -> {
            val r = (minOf(a.length, b.length).toDouble() / maxOf(a.length, b.length)).coerceIn(0.0, 1.0)
            (70 + r * 30).toInt()
        }
        else -> commonBigrams(a, b)
    }
}

private fun commonBigrams(a: String, b: String): Int {
    fun bigrams(s: String): Set<String> =
        if (s.length < 2) setOf(s) else (1 until s.length).map { s.substring(it - 1, it + 1) }.toSet()
    val ba = bigrams(a); val bb = bigrams(b)
    if (ba.isEmpty() || bb.isEmpty()) return 0
    val common = ba.intersect(bb).size
    // The score is divided by the smaller set, so a short name whose bigrams all appear in a
    // longer one still scores 60.
    return ((common.toDouble() / minOf(ba.size, bb.size)) * 60).toInt()
}

/** Cari kandidat barang dari `list` dengan skor >= ambang, urut descending. */
fun carikandidatBarang(
    namaOcr: String,
    list: List<v_BarangModel>,
    ambang: Int = 40,
    limit: Int = 5,
): List<Pair<v_BarangModel, Int>> =
    list.mapNotNull { m ->
        val nama = m.nama?.trim() ?: return@mapNotNull null
        val skor = skorFuzzyNama(namaOcr, nama)
        if (skor >= ambang) m to skor else null
    }.sortedByDescending { it.second }.take(limit)

/**
 * Cari supplier dari nama di faktur. Supplier di DB sering punya keterangan di tanda
 * kurung. Isi kurung dibuang untuk perbandingan inti nama, dan field `brand`
 * dari OCR ikut dicocokkan ke master untuk mengangkat supplier yang tepat bila ada
 * beberapa record berbeda untuk PT yang sama.
 */
fun carikandidatSupplier(
    ocrSupplier: String,
    brand: String?,
    list: List<SupplierModel>,
): Pair<SupplierModel, Int>? {
    val ocr = ocrSupplier.trim().lowercase().replace(Regex("\\s+"), " ")
    if (ocr.isEmpty()) return null
    val brandLower = brand?.trim()?.lowercase()?.takeIf { it.isNotEmpty() }
    return list.mapNotNull { s ->
        val nama = s.nama?.trim()?.lowercase().orEmpty()
        if (nama.isEmpty()) return@mapNotNull null
        // Hapus isi tanda kurung untuk perbandingan inti nama PT.
        val namaNoKotak = nama.replace(Regex("[\\(\\[].*?[\\)\\]]"), "").trim()
        val cocokInti = namaNoKotak.contains(ocr) || ocr.contains(namaNoKotak)
        // A match on the core name with the brackets removed scores 80. A brand hit adds 15, so an
        // exact core match can reach 115 and outrank a plain 100.
        var skor = if (namaNoKotak == ocr) 100 else if (cocokInti) 80 else 0
        // Brand yang tercantum di nama master menambah skor.
        if (brandLower != null && nama.contains(brandLower)) skor += 15
        // Only an exact match on the full name, brackets included, is forced to exactly 100.
        if (nama == ocr) skor = 100
        // A brand hit alone scores 15, below 40, so it never selects a supplier by itself. On
        // equal scores, maxByOrNull keeps the first in list order.
        if (skor >= 40) s to skor else null
    }.maxByOrNull { it.second }
}

/** Hitung HPP per satuan terkecil dari harga + konversi. */
fun hppPerSatuanTerkecil(hargaSatuan: Double, konversi: Double): Double {
    // A conversion of zero, negative, NaN or infinity falls back to 1, so the price is returned
    // unchanged. For example, 24000 / 24 = 1000.
    val k = if (konversi > 0 && konversi.isFinite()) konversi else 1.0
    return hargaSatuan / k
}

/**
 * Usul harga jual baru (per satuan terkecil, dibulatkan ke bilangan bulat) berdasarkan margin
 * lama. Mengembalikan `null` bila tidak ada acuan (hpp/harga lama kosong atau tidak positif).
 *
 * Markup lama = (harga - hppLama) / hppLama. Harga baru = hppBaru * (1 + markup).
 */
fun usulanHargaJualMarkupLama(
    hppLama: Double?,
    hargaLama: Double?,
    hppBaru: Double,
): Double? {
    if (hppLama == null || hargaLama == null) return null
    if (hppLama <= 0.0 || hargaLama <= 0.0 || hppBaru <= 0.0) return null
    val markupPct = (hargaLama - hppLama) / hppLama
    // For example, hppLama 1000 and hargaLama 1250 give a markup of 0.25; hppBaru 1200 then gives
    // 1500.
    val kandidat = hppBaru * (1.0 + markupPct)
    // Bulatkan ke bilangan bulat terdekat.
    return kandidat.roundToBulat()
}

/**
 * Math.round rounds halves upward, so 1500.5 becomes 1501 and -0.5 becomes 0.
 */
fun Double.roundToBulat(): Double = Math.round(this).toDouble()
