/*
 * Holds one chart series: a label, its Double values, a color, and an enabled flag defaulting to
 * true.
 */
package snr.sollero.feature.sections.dashboard

import androidx.compose.ui.graphics.Color

data class MetricLine(
    val label: String,
    val values: List<Double>,
    val color: Color,
    val enabled: Boolean = true
)
