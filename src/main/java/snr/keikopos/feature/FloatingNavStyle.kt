/*
 * Fixed sizes for a floating navigation bar: corner radius, paddings, icon and label sizes, gap
 * and shadow, plus three fractional values for the selected surface, selected border and container
 * border. Being a private object, it is visible only within this file.
 */
package snr.keikopos.feature

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private object FloatingNavStyle {
    public val radius: Dp = 26.dp

    public val outerPaddingH: Dp = 16.dp

    public val outerPaddingV: Dp = 8.dp

    public val innerPadding: Dp = 6.dp

    public val itemPaddingSelectedH: Dp = 14.dp

    public val itemPaddingH: Dp = 12.dp

    public val itemPaddingV: Dp = 13.dp

    public val iconSize: Dp = 26.dp

    public val labelSize: TextUnit = 12.sp

    public val iconLabelGap: Dp = 6.dp

    public const val selectedSurface: Float = 0.13f

    public const val selectedBorder: Float = 0.20f

    public const val containerBorder: Float = 0.10f

    public val shadow: Dp = 16.dp
}
