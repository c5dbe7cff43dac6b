package snr.keikopos.feature.transaksi.penjualan

/**
 * Deteksi produk "cek tagihan" PPOB (prefix "Cek ").
 */
internal fun apakahProdukCek(nama: String?): Boolean =
    nama?.trim()?.startsWith("Cek ", ignoreCase = true) == true

/**
 * Opsi cek PPOB dengan kategori sama (tanpa peduli huruf besar-kecil), kode unik,
 * termurah di atas. [kategoriTerpilih] null atau kosong = tidak ada opsi.
 */
fun opsiCekPpob(kategoriTerpilih: String?, baris: List<OpsiCekPpob>): List<OpsiCekPpob> {
    // Both sides are trimmed and lowercased so the category match ignores case. A null or blank
    // selection returns no options.
    val kategori = kategoriTerpilih?.trim()?.lowercase().orEmpty()
    if (kategori.isBlank()) return emptyList()
    return baris
        .filter { apakahProdukCek(it.nama) && it.kategori.trim().lowercase() == kategori }
        .distinctBy { it.kode.lowercase() }
        .sortedBy { it.harga }
}

/** Label dropdown opsi cek beserta biayanya. */
fun labelOpsiCek(o: OpsiCekPpob): String {
    // A zero or negative price is labelled "gratis". toLong truncates the price, so 2500.75 shows
    // as "Rp2500".
    val biaya = if (o.harga <= 0.0) "gratis" else "Rp${o.harga.toLong()}"
    return "${o.nama.trim()} ($biaya)"
}

/**
 * Nama pelanggan dari jawaban cek. Urutan: kolom nama, SN kalau isinya mirip nama, lalu
 * pesan.
 */
fun namaDariJawabanCek(namaPelanggan: String? = null, sn: String? = null, pesan: String? = null): String {
    val nama = namaPelanggan?.trim().orEmpty()
    if (nama.isNotBlank()) return nama
    val dariSn = sn?.trim().orEmpty()
    // An SN counts as a name only if it has 3 to 60 characters, at least one letter and no digits.
    // For example, "Budi S" is accepted and "AB123" falls through to the message.
    val snSepertiNama = dariSn.length in 3..60 && dariSn.any { it.isLetter() } && dariSn.none { it.isDigit() }
    if (snSepertiNama) return dariSn
    return pesan?.trim().orEmpty()
}
