/*
 * Carries one tabular report's text, rows, groups, company details and page orientation.
 */
package snr.keikopos.feature.laporan.generator

/**
 * Only title is required; columnWidths defaults to null, and every other field defaults to empty
 * or false.
 */
data class ListReportData(
    val title: String,
    val subtitle: String = "",
    val headers: List<String> = emptyList(),
    val rows: List<List<String>> = emptyList(),
    val footers: List<String> = emptyList(),
    val groups: List<ReportGroup> = emptyList(),
    val companyName: String = "",
    val companyAddress: String = "",
    val companyPhone: String = "",
    val columnWidths: List<String>? = null,
    val landscape: Boolean = false
)
