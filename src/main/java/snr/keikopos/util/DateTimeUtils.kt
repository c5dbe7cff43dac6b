package snr.keikopos.util

import java.time.LocalDateTime
import java.time.format.DateTimeFormatter

/** Waktu lokal sebagai teks "yyyy-MM-dd HH:mm:ss", bentuk yang disimpan di kolom waktu. */
object DateTimeUtils {
    private val format: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    val currentDateTimeString: String get() = LocalDateTime.now().format(format)

    @JvmName("ambilCurrentDateTimeString")
    fun getCurrentDateTimeString(): String = currentDateTimeString
}
