/*
 * Turns the chosen year, or year and month, into a from/to range and sends both ends as yyyy-MM-dd
 * strings to the callbacks. Year text that won't parse falls back to currentYear.
 */
package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState
import kotlinx.datetime.LocalDate
import snr.keikopos.feature.laporan.penjualan.jumlahHariBulan

/**
 * Hitung & set dari/sampai berdasarkan pilihan tahun atau bulan.
 */
internal fun applyYearPeriodFilter(
    currentYear: Int,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    today: LocalDate,
    selectedYear: MutableState<String>,
    perTahun: MutableState<Boolean>,
    selectedBulan: MutableState<String>
) {
    val tahun = selectedYear.value.toIntOrNull() ?: currentYear
    if (perTahun.value) {
        onDariChange("$tahun-01-01")
        onSampaiChange("$tahun-12-31")
    } else {
        // Month ordinal is zero-based, so March gives 2 + 1 = 3. Month text that won't parse uses
        // today's month.
        val bulan = selectedBulan.value.toIntOrNull() ?: today.month.ordinal + 1
        onDariChange("%s-%02d-01".format(tahun, bulan))
        onSampaiChange("%s-%02d-%02d".format(tahun, bulan, jumlahHariBulan(tahun, bulan)))
    }
}
