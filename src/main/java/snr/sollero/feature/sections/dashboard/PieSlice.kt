/*
 * Holds one labeled, colored Double value for a pie slice.
 */
package snr.sollero.feature.sections.dashboard

import androidx.compose.ui.graphics.Color

data class PieSlice(
    val label: String,
    val value: Double,
    val color: Color
)
