/*
 * Wraps formatReportNumber as a (Double) -> String object so it can be passed as a value.
 */
package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.generator.formatReportNumber

internal object ReportNumberFormatter : (Double) -> String {
    override fun invoke(value: Double): String = value.formatReportNumber()
}
