package snr.keikopos.feature.produksi

/** Angka untuk kotak isian, dibulatkan 2 desimal: bulat tanpa desimal ("12"), selain itu dengan koma ("12,5"). */
internal fun trimAngka(nilai: Double): String {
    val bulat = Math.round(nilai * 100) / 100.0
    return if (bulat == Math.floor(bulat)) bulat.toLong().toString() else java.math.BigDecimal.valueOf(bulat).toPlainString().replace('.', ',')
}

/** Isian angka: hanya digit dan koma desimal yang disimpan. */
internal fun saringDigit(teks: String): String = teks.filter { it.isDigit() || it == ',' }

/** Teks angka (titik ribuan, koma desimal, awalan "Rp" boleh) ke Double; kosong/bukan angka = 0. */
internal fun parseAngka(teks: String): Double =
    teks.filter { it.isDigit() || it == ',' || it == '-' }.replace(',', '.').toDoubleOrNull() ?: 0.0

/**
 * Fee kotor tahap titip (sebelum potongan admin): hasil komersial ([harga] × [qty]) dikurangi nilai
 * serah bahan yang terpakai, minimal 0.
 */
internal fun feeGrossTahap(harga: Double, qty: Double, nilaiSerah: Double): Double =
    (harga * qty - nilaiSerah).coerceAtLeast(0.0)
