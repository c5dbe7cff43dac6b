/*
 * Draws two small pill-shaped widgets: a tinted badge and a selectable filter chip. Both read the
 * current theme. isGlassStyle and isGlassDark switch between the glass and standard palettes, and
 * KeikoTheme.extraColors supplies the glass borders and input fills. BadgeBox can wrap its content
 * in DenganTooltip, then passes all styling to BadgeIsi. BadgeIsi works out the text, fill and
 * border colours from a plain colour, a StatusRona or a solid containerColor.
 */
package snr.keikopos.global

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.takeOrElse
import snr.keikopos.global.style.isGlassDark
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.theme.KeikoTheme
import snr.keikopos.theme.StatusRona

/**
 * Small tinted label. The fill, border and text all come from one colour so that every badge
 * matches its own hue. A [rona] gives the fill (its soft tone) and the default text colour (its
 * ink) instead; [tooltip] shows an explanation on hover.
 */
@Composable
fun BadgeBox(
    text: String,
    color: Color = Color.Unspecified,
    textColor: Color? = null,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    tooltip: String? = null,
    maxLines: Int = 1,
    rona: StatusRona? = null,
    /** Isian padat (bukan rona lembut dari [color]); garis tepinya sewarna. */
    containerColor: Color? = null,
) {
    DenganTooltip(tooltip) {
        // A non-null containerColor replaces color completely and sets padat, so the fill is used
        // as it is instead of being softened. Outside glass style, the border also takes that
        // solid colour.
        BadgeIsi(text, containerColor ?: color, textColor, fontSize, fontWeight, maxLines, rona, padat = containerColor != null)
    }
}

@Composable
private fun BadgeIsi(
    text: String,
    color: Color,
    textColor: Color?,
    fontSize: TextUnit,
    fontWeight: FontWeight?,
    maxLines: Int,
    rona: StatusRona?,
    padat: Boolean = false,
) {
    val badgeSurfaceColor = MaterialTheme.colorScheme.surface
    val glass = isGlassStyle()
    // Text colour is chosen in this order: the explicit textColor, then the rona's ink, then white
    // on dark glass, and otherwise the badge colour itself.
    val effectiveTextColor = textColor ?: rona?.ink ?: if (glass && isGlassDark()) {
        Color.White
    } else {
        color
    }
    // The fill is checked in the order padat, rona, glass, standard. For example, a red badge in
    // standard style becomes red at 15% alpha blended over the surface colour, which gives an
    // opaque pale tint.
    val badgeContainerColor = if (padat) {
        color
    } else if (rona != null) {
        rona.soft.compositeOver(badgeSurfaceColor)
    } else if (glass) {
        // Glass mode blends the tint over a fixed base instead of the theme surface, and uses a
        // slightly stronger alpha of 18%.
        val base = if (isGlassDark()) Color(0xFF141A33) else Color.White
        color.copy(alpha = 0.18f).compositeOver(base)
    } else {
        color.copy(alpha = 0.15f).compositeOver(badgeSurfaceColor)
    }
    Surface(
        shape = MaterialTheme.shapes.medium,
        color = badgeContainerColor,
        border = BorderStroke(
            if (glass) 1.dp else 0.5.dp,
            if (glass) KeikoTheme.extraColors.surfaceBorder else color
        ),
        modifier = Modifier.padding(2.dp)
    ) {
        Text(
            text = text,
            color = effectiveTextColor,
            maxLines = maxLines,
            overflow = TextOverflow.Ellipsis,
            style = MaterialTheme.typography.bodySmall.copy(
                fontSize = fontSize.takeOrElse { 12.sp },
                fontWeight = fontWeight ?: MaterialTheme.typography.bodySmall.fontWeight
            ),
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp),
        )
    }
}

/** Chip filter berbentuk pil; terpilih diisi warna utama. */
@Composable
fun CommonFilterChip(
    text: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    textFontSize: TextUnit = 12.sp,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    val colors = MaterialTheme.colorScheme

    // A selected chip uses primary for both its fill and its border, so the outline blends into
    // the fill. An unselected chip uses the glass or standard neutral colours.
    val container = if (selected) colors.primary
    else if (isGlassStyle()) KeikoTheme.extraColors.inputContainer
    else colors.surfaceVariant
    val border = if (selected) colors.primary
    else if (isGlassStyle()) KeikoTheme.extraColors.surfaceBorder
    else colors.outlineVariant

    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(50),
        color = container,
        border = BorderStroke(1.dp, border),
        modifier = modifier.clip(RoundedCornerShape(50)),
    ) {
        // Providing the content colour lets the leading and trailing icons pick up onPrimary or
        // onSurface to match the selected state, with no extra parameters.
        CompositionLocalProvider(
            LocalContentColor provides if (selected) colors.onPrimary else colors.onSurface
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            ) {
                leadingIcon?.invoke()

                Text(
                    text = text,
                    color = if (selected) colors.onPrimary else colors.onSurface,
                    fontSize = textFontSize,
                    fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                )

                trailingIcon?.invoke()
            }
        }
    }
}
