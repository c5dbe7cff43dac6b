/*
 * Holds a label and a date string with five Double metrics, each defaulting to 0.0.
 */
package snr.keikopos.feature.sections.dashboard

data class DailyMetric(
    val label: String,
    val date: String,
    val omzet: Double = 0.0,
    val labaKotor: Double = 0.0,
    val labaBersih: Double = 0.0,
    val transaksi: Double = 0.0,
    val biayaOperasional: Double = 0.0
)
