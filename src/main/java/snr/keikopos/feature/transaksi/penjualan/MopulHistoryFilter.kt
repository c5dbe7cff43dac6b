/*
 * Filters a PPOB history list on the client, first by period, then by keyword. The period label
 * becomes a date range through mapLabelToDateFilter and resolveDateRange, and each item's date
 * text is compared against that range.
 */
package snr.keikopos.feature.transaksi.penjualan

import kotlin.time.Clock
import kotlinx.datetime.LocalDate
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toLocalDateTime
import snr.keikopos.util.DateRange
import snr.keikopos.util.mapLabelToDateFilter
import snr.keikopos.util.resolveDateRange

/** Label pilihan periode riwayat PPOB. */
val PERIODE_RIWAYAT_PPOB = listOf("Hari Ini", "Minggu Ini", "Bulan Ini", "Bulan Lalu", "Semua", "Custom")

/** Periode default riwayat PPOB. */
const val PERIODE_RIWAYAT_PPOB_DEFAULT = "Hari Ini"

/**
 * Filter riwayat berdasarkan tanggal + kata kunci (client-side).
 * [periode] kosong atau "Semua" = semua tanggal. [query] mencocokkan salah satu nilai dari [ambilKunci].
 */
fun <T> filterRiwayatPpob(
    list: List<T>,
    periode: String,
    customStart: String = "",
    customEnd: String = "",
    query: String = "",
    ambilTanggal: (T) -> String?,
    ambilKunci: (T) -> List<String?>,
    today: LocalDate = Clock.System.now().toLocalDateTime(TimeZone.currentSystemDefault()).date
): List<T> {
    val q = query.trim().lowercase()
    // A blank period or "Semua" (in any letter case) leaves the range null, so every item passes
    // the date check.
    val range: DateRange? = if (periode.isBlank() || periode.equals("Semua", ignoreCase = true)) {
        null
    } else {
        val filter = mapLabelToDateFilter(periode)
        resolveDateRange(filter, today, customStart, customEnd)
    }
    return list.filter { item ->
        val tanggalOk = if (range == null) {
            true
        } else {
            val tgl = ambilTanggal(item)?.take(10)
            // The comparison is on strings, cut to ten characters, with both bounds inclusive. It
            // orders correctly only for year-first date text. When a range applies, an item with a
            // null or blank date is dropped.
            !tgl.isNullOrBlank() && tgl >= range.from.take(10) && tgl <= range.to.take(10)
        }
        if (!tanggalOk) return@filter false
        if (q.isEmpty()) return@filter true
        // Keys are lowercased but not trimmed. Null keys never match.
        ambilKunci(item).any { it?.lowercase()?.contains(q) == true }
    }
}
