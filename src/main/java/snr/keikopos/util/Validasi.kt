package snr.keikopos.util

/** Jeda kirim ulang OTP bila server tidak menyebutkannya (detik). */
const val JEDA_OTP_BAWAAN = 60

private val POLA_EMAIL = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

/** Bentuk alamat email masuk akal: `nama@domain.tld`, tanpa spasi. */
fun emailValid(email: String): Boolean = POLA_EMAIL.matches(email.trim())

/** Pesan untuk email yang ditolak [emailValid]. */
fun pesanEmailTidakValid(email: String): String =
    if (email.isBlank()) "Email belum diisi."
    else "Format email belum benar: \"${email.trim()}\" — contoh: nama@toko.com."

/**
 * Nomor seluler Indonesia: diawali 08 atau 628 (boleh dengan +), 10–15 angka; spasi dan tanda
 * hubung diabaikan.
 */
fun nomorHpValid(nomor: String): Boolean {
    val angka = nomor.trim().removePrefix("+").replace(" ", "").replace("-", "")
    if (!angka.all(Char::isDigit)) return false
    return (angka.startsWith("08") || angka.startsWith("628")) && angka.length in 10..15
}

/** Teks tombol kirim selama jeda berjalan. */
fun labelKirimUlang(sisaDetik: Int): String = "KIRIM ULANG (${sisaDetik}s)"

/** Teks tombol kirim ulang: hitung mundur selama jeda, lalu bisa ditekan. */
fun labelTombolKirimUlang(sisaDetik: Int): String =
    if (sisaDetik > 0) labelKirimUlang(sisaDetik) else "KIRIM ULANG KODE"

/** Jeda kirim ulang (detik) dari jawaban server; tanpa angka dipakai [JEDA_OTP_BAWAAN]. */
fun sisaJedaDariServer(retryAfterDetik: Int?): Int = (retryAfterDetik ?: JEDA_OTP_BAWAAN).coerceIn(0, 3600)
