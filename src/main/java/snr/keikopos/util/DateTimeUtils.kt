package snr.keikopos.util

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/** Tanggal-jam transaksi sebagai teks "yyyy-MM-dd HH:mm:ss" menurut zona waktu perangkat. */
object DateTimeUtils {
    private val FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    val currentDateTimeString: String get() = LocalDateTime.now().format(FORMAT)

    @JvmName("ambilCurrentDateTimeString")
    fun getCurrentDateTimeString(): String = currentDateTimeString

    fun millisKeStringTanggal(millis: Long): String =
        LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZoneId.systemDefault()).format(FORMAT)
}
