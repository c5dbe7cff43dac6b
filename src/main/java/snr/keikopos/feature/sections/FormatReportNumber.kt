package snr.keikopos.feature.sections

import snr.keikopos.feature.laporan.generator.formatReportNumber

/**
 * Formats a number for report output.
 */
internal object FormatReportNumber : (Double) -> String {
    /**
     * Delegates to the shared extension so every report column formats amounts the same way.
     */
    override fun invoke(amount: Double): String = amount.formatReportNumber()
}
