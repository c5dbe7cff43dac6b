/*
 * Holds one period's sales totals, filled through the primary constructor fields. The read-only
 * aliases below return those same fields under a second set of names, so code reading either set
 * gets identical values.
 */
package snr.keikopos.feature.laporan.penjualan

/** Ringkasan penjualan satu periode; generator dan builder HTML membacanya lewat nama laporan. */
data class SalesSummaryData(
    val startDate: String,
    val endDate: String,
    val reportLevel: SalesSummaryLevel,
    val totalTransactions: Int,
    val grossSales: Double,
    val totalDiscount: Double,
    val totalCharge: Double,
    val netSales: Double,
    val totalCash: Double,
    val totalNonCash: Double,
    val totalCogs: Double,
    val grossProfit: Double,
    val averagePerBill: Double,
    val detailItems: List<SalesDetailItem> = emptyList(),
    val totalSalesBkp: Double = 0.0,
    val totalSalesNonBkp: Double = 0.0,
) {
    val fromDate: String get() = startDate
    val toDate: String get() = endDate
    val level: SalesSummaryLevel get() = reportLevel
    val totalSales: Double get() = grossSales
    val totalHpp: Double get() = totalCogs
    val totalProfit: Double get() = grossProfit
    val cashSales: Double get() = totalCash
    /**
     * Returns all non-cash sales, `totalNonCash`, not cards only.
     */
    val cardSales: Double get() = totalNonCash
    val avgTransaction: Double get() = averagePerBill
    val bkpSales: Double get() = totalSalesBkp
    val nonBkpSales: Double get() = totalSalesNonBkp
}
