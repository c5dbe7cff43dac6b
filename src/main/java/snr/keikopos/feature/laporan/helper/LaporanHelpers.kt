package snr.keikopos.feature.laporan.helper

import kotlinx.datetime.atStartOfDayIn
import kotlinx.datetime.toLocalDateTime

/** Konversi "yyyy-MM-dd" → epoch millis. Fallback ke now jika parse gagal. */
internal fun toEpochMillis(dateStr: String): Long = try {
    val localDate = kotlinx.datetime.LocalDate.parse(dateStr)
    // Midnight is taken in UTC, not the system zone, so "2024-01-02" gives 1704153600000.
    localDate.atStartOfDayIn(kotlinx.datetime.TimeZone.UTC).toEpochMilliseconds()
} catch (_: Exception) {
    // Any unparseable string yields the current instant, not a day start.
    kotlin.time.Clock.System.now().toEpochMilliseconds()
}

/** Ambil tanggal hari ini di zona waktu sistem. */
internal fun todayStr(): String = try {
    // Returns an empty string if the clock or time zone lookup throws.
    kotlin.time.Clock.System.now()
        .toLocalDateTime(kotlinx.datetime.TimeZone.currentSystemDefault())
        .date.toString()  // format: yyyy-MM-dd
} catch (_: Exception) { "" }
