package snr.keikopos.global

import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.Locale

// Format angka & tanggal gaya Indonesia: titik pemisah ribuan, koma desimal ("Rp 1.234.567",
// "1.234,5"). DecimalFormat tidak thread-safe, jadi setiap panggilan membuat formatnya sendiri.

private val localeId: Locale = Locale.forLanguageTag("id-ID")

private fun formatAngka(pola: String): DecimalFormat =
    DecimalFormat(pola, DecimalFormatSymbols(localeId)).apply { roundingMode = RoundingMode.HALF_UP }

/** Rupiah tanpa desimal: 1234567.0 → "Rp 1.234.567", -5000.0 → "-Rp 5.000", null → "Rp 0". */
fun formatCurrency(value: Number?): String {
    val angka = value?.toDouble() ?: 0.0
    val teks = formatAngka("#,##0").format(kotlin.math.abs(angka))
    return if (angka < 0 && teks != "0") "-Rp $teks" else "Rp $teks"
}

/** Bentuk ekstensi dari [formatCurrency]. */
@JvmName("formatCurrencyDari")
fun Number?.formatCurrency(): String = formatCurrency(this)

/** Pemisah ribuan, desimal seperlunya (maks. 2): 1234567.0 → "1.234.567", 1234.5 → "1.234,5". */
fun formatThousandSeparator(value: Number?): String = formatAngka("#,##0.##").format(value?.toDouble() ?: 0.0)

/** Bentuk ekstensi dari [formatThousandSeparator]. */
@JvmName("formatThousandSeparatorDari")
fun Number?.formatThousandSeparator(): String = formatThousandSeparator(this)

/**
 * Pemisah ribuan untuk teks ketikan: hanya deret angka di depan (setelah tanda minus) yang diberi
 * titik, sisanya (mis. ",5") dibiarkan apa adanya. Setiap karakter asli tetap ada dan berurutan,
 * sehingga [ThousandSeparatorTransformation] bisa memetakan posisi kursor.
 */
fun formatThousandSeparator(text: String): String {
    val awal = if (text.startsWith("-")) 1 else 0
    var akhir = awal
    while (akhir < text.length && text[akhir].isDigit()) akhir++
    val digit = text.substring(awal, akhir)
    if (digit.length <= 3) return text
    val berkelompok = digit.reversed().chunked(3).joinToString(".").reversed()
    return text.substring(0, awal) + berkelompok + text.substring(akhir)
}

/** Angka umum dengan pemisah ribuan, desimal seperlunya (maks. 2). */
fun formatNumber(value: Number?): String = formatThousandSeparator(value)

/**
 * Angka untuk diisikan ke kolom input: tanpa pemisah ribuan, koma desimal seperlunya (maks. 4):
 * 1234.0 → "1234", 1234.5 → "1234,5". Kebalikan dari [toDoubleLocale].
 */
fun formatInputNumber(value: Number?): String = formatAngka("0.####").format(value?.toDouble() ?: 0.0)

/** Bentuk ekstensi dari [formatInputNumber]. */
@JvmName("formatInputNumberDari")
fun Number?.formatInputNumber(): String = formatInputNumber(this)

/** Pemisah ribuan dengan jumlah desimal tetap: formatDecimal(4999.994, 2) → "4.999,99". */
fun formatDecimal(value: Number?, decimals: Int = 2): String {
    val pola = if (decimals > 0) "#,##0." + "0".repeat(decimals) else "#,##0"
    return formatAngka(pola).format(value?.toDouble() ?: 0.0)
}

/**
 * Teks angka gaya Indonesia ke Double; 0.0 bila kosong atau tidak terbaca. "Rp" dan spasi
 * diabaikan. Ada koma: titik = ribuan, koma = desimal ("1.234,5"). Tanpa koma: titik dianggap
 * ribuan bila polanya ribuan ("1.234", "1.234.567"), selain itu desimal ("12.5").
 */
fun toDoubleLocale(text: String?): Double {
    val bersih = text.orEmpty().replace("Rp", "", ignoreCase = true).filterNot { it.isWhitespace() }
    if (bersih.isEmpty()) return 0.0
    val normal = when {
        bersih.contains(',') -> bersih.replace(".", "").replace(',', '.')
        Regex("""-?\d{1,3}(\.\d{3})+""").matches(bersih) -> bersih.replace(".", "")
        else -> bersih
    }
    return normal.toDoubleOrNull() ?: 0.0
}

/** Bentuk ekstensi dari [toDoubleLocale]. */
@JvmName("toDoubleLocaleDari")
fun String?.toDoubleLocale(): Double = toDoubleLocale(this)

/** Huruf besar di awal setiap kata, sisanya kecil: "kopi SUSU" → "Kopi Susu". */
fun toProperCase(text: String): String =
    text.split(" ").joinToString(" ") { kata ->
        kata.lowercase(localeId).replaceFirstChar { it.titlecase(localeId) }
    }

/** Bentuk ekstensi dari [toProperCase]. */
@JvmName("toProperCaseDari")
fun String.toProperCase(): String = toProperCase(this)

/** Tanggal (dan jam bila ada) dari awal teks "yyyy-MM-dd[ T]HH:mm..."; null bila tidak cocok. */
private fun bacaTanggalJam(text: String): Pair<LocalDate, LocalTime?>? {
    val t = text.trim()
    if (t.length < 10) return null
    val tanggal = runCatching { LocalDate.parse(t.substring(0, 10)) }.getOrNull() ?: return null
    val jam = if (t.length >= 16) runCatching { LocalTime.parse(t.substring(11, 16)) }.getOrNull() else null
    return tanggal to jam
}

/**
 * Tanggal-jam tersimpan ke tampilan: "2024-05-01 13:45:00" → "01/05/2024 13:45",
 * "2024-05-01" → "01/05/2024". Teks yang tidak terbaca dikembalikan apa adanya.
 */
fun formatDateTimeString(text: String?): String {
    val asli = text.orEmpty()
    val (tanggal, jam) = bacaTanggalJam(asli) ?: return asli
    val teksTanggal = tanggal.format(DateTimeFormatter.ofPattern("dd/MM/yyyy"))
    return if (jam != null) "$teksTanggal ${jam.format(DateTimeFormatter.ofPattern("HH:mm"))}" else teksTanggal
}

/** Bentuk ekstensi dari [formatDateTimeString]. */
@JvmName("formatDateTimeStringDari")
fun String?.formatDateTimeString(): String = formatDateTimeString(this)

/**
 * Tanggal tersimpan ke bentuk panjang Indonesia: "2024-05-01" → "01 Mei 2024". Teks yang tidak
 * terbaca dikembalikan apa adanya.
 */
fun formatDateStringRegional(text: String?): String {
    val asli = text.orEmpty()
    val (tanggal, _) = bacaTanggalJam(asli) ?: return asli
    return tanggal.format(DateTimeFormatter.ofPattern("dd MMMM yyyy", localeId))
}
