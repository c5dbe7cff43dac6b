package snr.keikopos.feature.laporan.penjualan

/**
 * Pisah akun bank tersimpan "kode | nama" (atau "kode - nama") menjadi (kode, nama), mis.
 * "9999 | BCA" → ("9999", "BCA"). Tanpa pemisah seluruh teks menjadi kode dan nama kosong.
 */
fun pisahAkunBank(bank: String?): Pair<String, String> {
    val teks = bank?.trim().orEmpty()
    val pemisah = listOf("|", " - ").firstOrNull { it in teks } ?: return teks to ""
    return teks.substringBefore(pemisah).trim() to teks.substringAfter(pemisah).trim()
}
