/*
 * Pairs a chart label with its value; bar height and width default to zero.
 */
package snr.keikopos.feature.sections.dashboard

data class ChartItem(
    val label: String,
    val value: Double,
    val barHeight: Float = 0f,
    val barWidth: Float = 0f
)
