/*
 * Bundles grouped sales rows; grandTotal defaults to the sum of their nilai, so rows of 100 and
 * 250 give 350, and no rows give 0.0.
 */
package snr.keikopos.feature.laporan.penjualan

data class SalesGroupReportData(
    val fromDate: String,
    val toDate: String,
    val groupBy: SalesGroupBy,
    val groups: List<SalesGroupRow>,
    val grandTotal: Double = groups.sumOf { it.nilai }
)
