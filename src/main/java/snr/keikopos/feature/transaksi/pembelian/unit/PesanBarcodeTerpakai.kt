/*
 * Turns a BarcodeTerpakai into popup text: the date is reformatted through tanggalRingkas, then
 * combined with the nota and item name into the block message, and judulBarcodeTerpakai gives a
 * singular or counted title.
 */
package snr.keikopos.feature.transaksi.pembelian.unit

/** "2026-07-13" → "13-07-2026"; aneh → balik mentah. */
fun tanggalRingkas(tanggal: String?): String {
    val t = tanggal?.trim().orEmpty()
    // Under ten characters can't hold yyyy-MM-dd, so it returns trimmed as is; text past the tenth
    // character is dropped, e.g. "2026-07-13 10:00" gives "13-07-2026".
    if (t.length < 10) return t
    val p = t.substring(0, 10)
    if (p[4] == '-' && p[7] == '-') {
        val y = p.substring(0, 4); val m = p.substring(5, 7); val d = p.substring(8, 10)
        if (d.all(Char::isDigit) && m.all(Char::isDigit) && y.all(Char::isDigit)) {
            return "$d-$m-$y"
        }
    }
    return t
}

/** Pesan blok: barcode X masih dipakai pembelian Y tanggal T. */
fun pesanBarcodeTerpakai(terpakai: BarcodeTerpakai): String {
    val nota = terpakai.nota?.trim().orEmpty()
    val tanggal = tanggalRingkas(terpakai.tanggal)
    val nama = terpakai.namaBarang?.trim().orEmpty()
    // Each blank part drops out of the phrase; with no nota and no date it falls back to generic
    // wording.
    val asal = when {
        nota.isNotEmpty() && tanggal.isNotEmpty() -> "pembelian $nota tanggal $tanggal"
        nota.isNotEmpty() -> "pembelian $nota"
        tanggal.isNotEmpty() -> "pembelian tanggal $tanggal"
        else -> "unit lain yang masih aktif"
    }
    val pemilik = if (nama.isEmpty()) "" else " ($nama)"
    return "Barcode ${terpakai.barcode} masih dipakai $asal$pemilik. " +
        "Pakai barcode lain, atau hapus unit di nota itu dulu."
}

/** Judul popup bentrok — bedakan 1 item vs banyak. */
fun judulBarcodeTerpakai(jumlah: Int): String =
    if (jumlah <= 1) "Barcode Sudah Dipakai" else "$jumlah Barcode Sudah Dipakai"
