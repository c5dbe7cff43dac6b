package snr.keikopos.util

import kotlinx.datetime.DatePeriod
import kotlinx.datetime.DayOfWeek
import kotlinx.datetime.LocalDate
import kotlinx.datetime.minus
import kotlinx.datetime.plus

/** Pilihan periode riwayat (label "Hari Ini", "Minggu Ini", … di layar). */
enum class DateFilterType { HARI_INI, KEMARIN, MINGGU_INI, BULAN_INI, BULAN_LALU, TAHUN_INI, SEMUA, CUSTOM }

/** Rentang tanggal untuk kueri: [from] "yyyy-MM-dd" dan [to] "yyyy-MM-dd 23:59:59" (keduanya termasuk). */
data class DateRange(val from: String, val to: String)

/** Label periode di layar ke [DateFilterType]; label tak dikenal dianggap "Hari Ini". */
fun mapLabelToDateFilter(label: String): DateFilterType = when (label.trim().lowercase()) {
    "kemarin" -> DateFilterType.KEMARIN
    "minggu ini", "7 hari" -> DateFilterType.MINGGU_INI
    "bulan ini" -> DateFilterType.BULAN_INI
    "bulan lalu" -> DateFilterType.BULAN_LALU
    "tahun ini" -> DateFilterType.TAHUN_INI
    "semua" -> DateFilterType.SEMUA
    "custom", "pilih tanggal" -> DateFilterType.CUSTOM
    else -> DateFilterType.HARI_INI
}

/**
 * Rentang tanggal [filter] relatif ke [hariIni]. CUSTOM memakai [startDateInput]/[endDateInput]
 * ("yyyy-MM-dd" di awal teks); yang kosong atau tak terbaca diganti hari ini.
 */
fun resolveDateRange(
    filter: DateFilterType,
    hariIni: LocalDate,
    startDateInput: String?,
    endDateInput: String?,
): DateRange {
    fun baca(teks: String?): LocalDate? = teks?.trim()?.take(10)?.let { runCatching { LocalDate.parse(it) }.getOrNull() }
    val (dari, sampai) = when (filter) {
        DateFilterType.HARI_INI -> hariIni to hariIni
        DateFilterType.KEMARIN -> hariIni.minus(DatePeriod(days = 1)).let { it to it }
        DateFilterType.MINGGU_INI -> hariIni.minus(DatePeriod(days = hariIni.dayOfWeek.ordinal - DayOfWeek.MONDAY.ordinal)) to hariIni
        DateFilterType.BULAN_INI -> LocalDate(hariIni.year, hariIni.month, 1) to hariIni
        DateFilterType.BULAN_LALU -> LocalDate(hariIni.year, hariIni.month, 1).minus(DatePeriod(months = 1)).let {
            it to it.plus(DatePeriod(months = 1)).minus(DatePeriod(days = 1))
        }
        DateFilterType.TAHUN_INI -> LocalDate(hariIni.year, 1, 1) to hariIni
        DateFilterType.SEMUA -> LocalDate(1900, 1, 1) to LocalDate(9999, 12, 31)
        DateFilterType.CUSTOM -> (baca(startDateInput) ?: hariIni) to (baca(endDateInput) ?: hariIni)
    }
    return DateRange(dari.toString(), "$sampai 23:59:59")
}
