package snr.keikopos.feature.laporan.generator

import java.util.Locale

/**
 * Format angka dengan Locale id-ID: pemisah ribuan ".", desimal ",",
 * maksimal 2 digit desimal (mis. 542871470.0 → "542.871.470", 80.8 → "80,8").
 */
actual fun formatReportNumber(value: Double): String {
    // A new formatter per call, because NumberFormat instances are not thread-safe.
    val fmt = java.text.NumberFormat.getNumberInstance(Locale("id", "ID"))
    fmt.minimumFractionDigits = 0
    // Values are rounded to two decimals using HALF_EVEN, so 1.005 may print "1".
    fmt.maximumFractionDigits = 2
    return fmt.format(value)
}

/** [formatReportNumber] dipanggil sebagai ekstensi oleh formatter angka laporan. */
@JvmName("formatReportNumberEkstensi")
fun Double.formatReportNumber(): String = formatReportNumber(this)
