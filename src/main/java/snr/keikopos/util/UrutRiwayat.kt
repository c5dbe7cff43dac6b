package snr.keikopos.util

/** Urutkan [daftar] menurut pembanding kolom [kolom] (naik bila [naik]); kolom tak dikenal: apa adanya. */
fun <T> urutkanRiwayat(daftar: List<T>, kolom: String, naik: Boolean, pembanding: Map<String, Comparator<T>>): List<T> {
    val c = pembanding[kolom] ?: return daftar
    return daftar.sortedWith(if (naik) c else c.reversed())
}

/** Tanggal ISO (yyyy-MM-dd[ HH:mm:ss]) urut sebagai teks; kosong paling awal. */
fun <T> pembandingTanggalRiwayat(tanggal: (T) -> String?): Comparator<T> = compareBy { tanggal(it).orEmpty() }

fun <T> pembandingTeksRiwayat(teks: (T) -> String?): Comparator<T> =
    Comparator { a, b -> teks(a).orEmpty().compareTo(teks(b).orEmpty(), ignoreCase = true) }

fun <T> pembandingAngkaRiwayat(angka: (T) -> Double?): Comparator<T> = compareBy { angka(it) ?: 0.0 }

/**
 * Bandingkan dua nomor transaksi: awalan [terminalId] diabaikan, lalu bagian angka dibandingkan
 * sebagai bilangan (SO-…-0010 sesudah SO-…-0009) dan bagian lain sebagai teks.
 */
fun bandingNomorTransaksi(a: String, b: String, terminalId: String): Int {
    fun bagian(n: String) = Regex("\\d+|\\D+").findAll(if (terminalId.isNotBlank()) n.removePrefix(terminalId) else n).map { it.value }.toList()
    val x = bagian(a)
    val y = bagian(b)
    for (i in 0 until minOf(x.size, y.size)) {
        val p = x[i]
        val q = y[i]
        val beda = if (p[0].isDigit() && q[0].isDigit()) p.toBigInteger().compareTo(q.toBigInteger()) else p.compareTo(q)
        if (beda != 0) return beda
    }
    return x.size - y.size
}
