package snr.keikopos.feature.laporan

import androidx.compose.runtime.MutableState

/** Menerapkan rentang tanggal satu tahun penuh ke [onDariChange] dan [onSampaiChange]. */
internal suspend fun ApplyYearRange(
    currentYear: Int,
    onDariChange: (String) -> Unit,
    onSampaiChange: (String) -> Unit,
    selectedYear: MutableState<String>
) {
    // A blank or non-numeric selection falls back to currentYear, e.g. "" gives 2024-01-01 through
    // 2024-12-31 23:59:59 when currentYear is 2024.
    val yr = selectedYear.value.toIntOrNull() ?: currentYear
    onDariChange("$yr-01-01")
    onSampaiChange("$yr-12-31 23:59:59")
}
