/*
 * Lists five period choices, each carrying a fixed text label.
 */
package snr.keikopos.feature.sections.dashboard

enum class DashboardPeriod(val label: String) {
    TODAY("Hari Ini"), THIS_WEEK("Minggu Ini"), THIS_MONTH("Bulan Ini"), THIS_YEAR("Tahun Ini"), CUSTOM("Custom")
}
