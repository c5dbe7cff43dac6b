package snr.keikopos.global

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import org.jetbrains.compose.resources.painterResource

import sollero.composeapp.generated.resources.Res
import sollero.composeapp.generated.resources.ic_sollero

import snr.keikopos.theme.primary
import snr.keikopos.theme.violet

/**
 * Logo Keiko dengan kata:
 * - "Keiko" plain (onSurface)
 * - "POS" gradient primary→violet
 * - [brandLabel] opsional (mis. nama toko) dengan warna redup di belakangnya
 *
 * Contoh pakai di Topbar/Drawer:
 * KeikoLogo(
 *     modifier = Modifier.padding(end = 8.dp),
 *     iconSize = 28.dp,
 *     fontSize = 20.sp
 * )
 */
@Composable
fun KeikoLogo(
    modifier: Modifier = Modifier,
    iconSize: Dp = 28.dp,
    fontSize: TextUnit = 20.sp,
    gap: Dp = 8.dp,
    contentDescription: String? = "SolleRo",
    brandLabel: String? = null
) {
    // CenterVertically keeps mark and text aligned when iconSize and fontSize give different
    // heights.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The description goes only to the image. Passing null marks it decorative, and the text
        // is still read.
        KeikoLogoMark(size = iconSize, contentDescription = contentDescription)
        Spacer(Modifier.width(gap))
        Text(
            text = buildAnnotatedString {
                // The color is read from the current MaterialTheme, so "Keiko" follows light or
                // dark theme while "POS" keeps its fixed colors.
                withStyle(
                    SpanStyle(
                        color = MaterialTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold
                    )
                ) { append("Keiko") }
                // The brush paints "POS" with the brand gradient instead of a solid color.
                // keikoBrandGradient builds a new Brush on each read.
                withStyle(
                    SpanStyle(
                        brush = keikoBrandGradient,
                        fontWeight = FontWeight.ExtraBold
                    )
                ) { append("POS") }
            },
            fontSize = fontSize
        )
        if (!brandLabel.isNullOrBlank()) {
            Spacer(Modifier.width(gap))
            Text(
                text = brandLabel,
                fontSize = fontSize,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1
            )
        }
    }
}

/**
 * Brush gradient konsisten (primary → violet), dibuat baru setiap diakses.
 * Pakai ini untuk Text, Icon, atau container lain agar selalu sama.
 */
val keikoBrandGradient: Brush
    get() = Brush.linearGradient(colors = listOf(primary, violet))

@Composable
fun KeikoLogoMark(
    modifier: Modifier = Modifier,
    size: Dp = 28.dp,
    contentDescription: String? = "SolleRo"
) {
    // size is chained after the caller's modifier, so a size already set in modifier takes
    // precedence over the size parameter.
    Image(
        painter = painterResource(Res.drawable.ic_sollero),
        contentDescription = contentDescription,
        modifier = modifier.size(size)
    )
}
