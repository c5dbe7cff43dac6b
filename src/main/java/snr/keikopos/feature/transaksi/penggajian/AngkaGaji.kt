package snr.keikopos.feature.transaksi.penggajian

import java.time.YearMonth

/** Teks isian ke angka: titik pemisah ribuan dibuang, koma desimal; teks bukan angka = 0. */
internal fun angka(teks: String): Double =
    teks.filter { it.isDigit() || it == ',' || it == '-' }.replace(',', '.').toDoubleOrNull() ?: 0.0

/** Angka ke teks isian (tanpa pemisah ribuan, koma desimal bila ada pecahan). */
internal fun teksAngka(nilai: Double): String =
    if (nilai == Math.floor(nilai)) nilai.toLong().toString() else java.math.BigDecimal.valueOf(nilai).toPlainString().replace('.', ',')

/** Periode berjalan, mis. "2026-11". */
internal fun periodeSekarang(): String = YearMonth.now().toString()
