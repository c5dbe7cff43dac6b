package snr.keikopos.shared.repository

import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

/**
 * Selisih jam perangkat terhadap jam server, dicatat dari header `Date` balasan server
 * (klien HTTP bersama). Positif: jam perangkat lebih cepat.
 */
object JamServer {
    @Volatile
    private var selisihDeviceMs = 0L

    fun getSelisihDeviceMs(): Long = selisihDeviceMs

    /** Catat jam server dari nilai header `Date` (RFC 1123); nilai yang tak terbaca diabaikan. */
    fun catatDariHeaderDate(date: String?, sekarangMs: Long = System.currentTimeMillis()) {
        val server = date?.let { runCatching { ZonedDateTime.parse(it, DateTimeFormatter.RFC_1123_DATE_TIME) }.getOrNull() } ?: return
        selisihDeviceMs = sekarangMs - server.toInstant().toEpochMilli()
    }
}
