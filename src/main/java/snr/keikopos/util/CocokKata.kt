package snr.keikopos.util

/**
 * Benar bila setiap kata dari [kueri] (dipisah spasi, tanpa beda huruf besar-kecil) muncul di
 * salah satu [kolom]; kueri kosong cocok dengan semua. Kolom null dilewati.
 */
fun cocokKata(kolom: Array<out String?>, kueri: String): Boolean {
    val kata = kueri.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
    return kata.all { k -> kolom.any { it?.contains(k, ignoreCase = true) == true } }
}

/**
 * Pola SQL LIKE dari [kueri]: kata-katanya berurutan dengan apa saja di antaranya, mis.
 * "kopi susu" → "%kopi%susu%". Kueri kosong → "%%" (semua).
 */
fun polaLikeKata(kueri: String): String =
    "%" + kueri.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }.joinToString("%") + "%"
