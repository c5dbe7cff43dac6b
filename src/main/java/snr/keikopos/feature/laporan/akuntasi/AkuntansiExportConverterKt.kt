/*
 * Formats numbers for report cells.
 */
package snr.keikopos.feature.laporan.akuntasi

import snr.keikopos.feature.laporan.generator.formatReportNumber
import kotlin.math.abs

internal fun nf(v: Double): String = formatReportNumber(v)

/**
 * Zero counts as positive and gets a plus sign.
 */
internal fun pctStr(v: Double): String =
    "${if (v >= 0) "+" else "-"}${formatReportNumber(abs(v))}%"
