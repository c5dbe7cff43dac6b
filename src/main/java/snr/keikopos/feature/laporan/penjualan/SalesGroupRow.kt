/*
 * Holds one grouped row; only nilai feeds SalesGroupReportData's default grandTotal, and the other
 * amounts default to zero.
 */
package snr.keikopos.feature.laporan.penjualan

data class SalesGroupRow(
    val label: String,
    val nilai: Double,
    val qty: Double = 0.0,
    val count: Int = 0,
    val profit: Double = 0.0,
    val tunai: Double = 0.0,
    val nonTunai: Double = 0.0
)
