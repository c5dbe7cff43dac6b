/*
 * Builds the app's Compose theme by choosing a ColorScheme from the style variant and light or
 * dark mode, deriving a matching AdditionalColors set and picking corner shapes by layout mode.
 * KeekoPOSTheme is the entry point, and it calls exactly one of the private scheme builders. The
 * Material builders work out their on-colors through autoOnColor, which compares contrast ratios
 * from contrastRatio, while the iOS and Glass builders use fixed on-colors. KeekoPOSTheme must
 * build the color scheme first, because several AdditionalColors fields read from it. It then
 * provides those colors and the style variant above MaterialTheme.
 */
package snr.keikopos.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import snr.keikopos.global.style.LayoutMode
import snr.keikopos.global.style.LocalStyleVariant
import snr.keikopos.global.style.StyleVariant
import snr.keikopos.global.style.glassBorderColorDark
import snr.keikopos.global.style.glassBorderColorLight
import snr.keikopos.global.style.glassFloatingColorDark
import snr.keikopos.global.style.glassFloatingColorLight
import snr.keikopos.global.style.glassInputBorderDark
import snr.keikopos.global.style.glassInputBorderLight
import snr.keikopos.global.style.glassInputContainerDark
import snr.keikopos.global.style.glassInputContainerFocusedDark
import snr.keikopos.global.style.glassInputContainerFocusedLight
import snr.keikopos.global.style.glassInputContainerLight
import snr.keikopos.global.style.glassInputUnfocusedBorderDark
import snr.keikopos.global.style.glassInputUnfocusedBorderLight

/**
 * Fallback for content that has no KeekoPOSTheme above it. It matches the light Material set with
 * the palette primary, except that inputUnfocusedBorder stays translucent rather than being
 * blended over the surface. Because it is a static local, changing the provided value recomposes
 * the whole subtree below the provider, not just the readers.
 */
val LocalAdditionalColors =
    staticCompositionLocalOf {
        AdditionalColors(
            success = successSoft,
            successMessage = successSoft,
            warningMessage = orangeSoft,
            inputContainer = androidx.compose.ui.graphics.Color.Transparent,
            inputContainerFocused = androidx.compose.ui.graphics.Color.Transparent,
            inputBorder = primary,
            inputUnfocusedBorder = lightOnSurfaceVariant.copy(alpha = 0.6f),
            floatingContainer = lightSurface,
            floatingBorder = androidx.compose.ui.graphics.Color.Transparent,
            surfaceBorder = lightSurfaceLow,
            statusBahaya = ronaDari(errorSoft),
            statusMenunggu = ronaDari(orangeMaterial),
            statusInfo = ronaDari(primary),
            statusNetral = ronaDari(lightOnSurfaceVariant),
            iosGreen = iosLightGreen,
            iosOrange = iosLightOrange,
            iosTeal = iosLightTeal,
        )
    }

/**
 * Calculate contrast ratio between two colors
 */
private fun androidx.compose.ui.graphics.Color.contrastRatio(other: androidx.compose.ui.graphics.Color): Float {
    // Adding 0.05 to each relative luminance keeps the divisor above zero, so pure black still
    // gives a finite ratio.
    val l1 = this.luminance() + 0.05f
    val l2 = other.luminance() + 0.05f
    // The larger value is always divided by the smaller, so the result is at least 1 whichever
    // color is the receiver. For example, white (1.05) against black (0.05) gives 21.
    return if (l1 > l2) l1 / l2 else l2 / l1
}

/**
 * Automatically determine the best text color (dark or light) for a given background
 */
private fun autoOnColor(background: androidx.compose.ui.graphics.Color): androidx.compose.ui.graphics.Color {
    // These are the only two candidates, so every computed on-color in the Material schemes is one
    // of these two colors.
    val darkText = androidx.compose.ui.graphics.Color(0xFF1C1B1F)
    val lightText = androidx.compose.ui.graphics.Color(0xFFF5F7FA)
    val darkContrast = background.contrastRatio(darkText)
    val lightContrast = background.contrastRatio(lightText)
    // Because the test is >=, a tie goes to darkText.
    return if (darkContrast >= lightContrast) darkText else lightText
}

/**
 * The chosen primary fills both primary and a 70% alpha primaryContainer. Secondary, tertiary and
 * error come from the palette, and only the colored roles get computed on-colors. Luminance reads
 * only red, green and blue, so onPrimaryContainer always ends up the same as onPrimary here.
 */
private fun createMaterialDarkColorScheme(primaryColor: Color = primary): androidx.compose.material3.ColorScheme {
    return darkColorScheme(
        primary = primaryColor,
        onPrimary = autoOnColor(primaryColor),
        primaryContainer = primaryColor.copy(alpha = 0.7f),
        onPrimaryContainer = autoOnColor(primaryColor.copy(alpha = 0.7f)),
        secondary = orangeMaterial,
        onSecondary = autoOnColor(orangeMaterial),
        tertiary = violet,
        onTertiary = autoOnColor(violet),
        background = darkBackground,
        onBackground = textHighDark,
        surface = surfaceDark,
        onSurface = textHighDark,
        surfaceVariant = surfaceDarkLow,
        onSurfaceVariant = textMediumDark,
        error = errorSoft,
        onError = autoOnColor(errorSoft),
        outline = textMutedDark,
        outlineVariant = surfaceDarkHigh,
    )
}

/**
 * Unlike the dark builder, primaryContainer here is the neutral lightSurfaceAlt. So a custom
 * primary changes only primary and onPrimary in the light scheme, plus the AdditionalColors that
 * read colorScheme.primary.
 */
private fun createMaterialLightColorScheme(primaryColor: Color = primary): androidx.compose.material3.ColorScheme {
    return lightColorScheme(
        primary = primaryColor,
        onPrimary = autoOnColor(primaryColor),
        primaryContainer = lightSurfaceAlt,
        onPrimaryContainer = autoOnColor(lightSurfaceAlt),
        secondary = orangeMaterial,
        onSecondary = autoOnColor(orangeMaterial),
        tertiary = violet,
        onTertiary = autoOnColor(violet),
        background = lightBackground,
        onBackground = lightOnSurface,
        surface = lightSurface,
        onSurface = lightOnSurface,
        surfaceVariant = lightSurfaceAlt,
        onSurfaceVariant = lightOnSurfaceVariant,
        error = errorSoft,
        onError = autoOnColor(errorSoft),
        outline = androidx.compose.ui.graphics.Color(0xFF7A879A),
        outlineVariant = lightSurfaceLow,
    )
}

private fun createIosDarkColorScheme(): androidx.compose.material3.ColorScheme {
    // Takes no primary parameter, so a user-chosen primary is ignored in iOS mode. On-colors are
    // fixed to white, and the container is primary at 20% alpha with primary as its on-color.
    return darkColorScheme(
        primary = iosDarkPrimary,
        onPrimary = Color.White,
        primaryContainer = iosDarkPrimary.copy(alpha = 0.2f),
        onPrimaryContainer = iosDarkPrimary,
        secondary = iosDarkBlue,
        onSecondary = Color.White,
        tertiary = iosDarkIndigo,
        onTertiary = Color.White,
        background = iosDarkBackground,
        onBackground = iosDarkLabel,
        surface = iosDarkSurface,
        onSurface = iosDarkLabel,
        surfaceVariant = iosDarkSurfaceSecondary,
        onSurfaceVariant = iosDarkSecondaryLabel,
        error = iosDarkRed,
        onError = Color.White,
        outline = iosDarkTertiaryLabel,
        outlineVariant = iosDarkSeparator,
    )
}

private fun createIosLightColorScheme(): androidx.compose.material3.ColorScheme {
    // Mirrors the dark iOS builder, but with a lighter 15% alpha container.
    return lightColorScheme(
        primary = iosLightPrimary,
        onPrimary = Color.White,
        primaryContainer = iosLightPrimary.copy(alpha = 0.15f),
        onPrimaryContainer = iosLightPrimary,
        secondary = iosLightBlue,
        onSecondary = Color.White,
        tertiary = iosLightIndigo,
        onTertiary = Color.White,
        background = iosLightBackground,
        onBackground = iosLightLabel,
        surface = iosLightSurface,
        onSurface = iosLightLabel,
        surfaceVariant = iosLightSurfaceSecondary,
        onSurfaceVariant = iosLightSecondaryLabel,
        error = iosLightRed,
        onError = Color.White,
        outline = iosLightTertiaryLabel,
        outlineVariant = iosLightSeparator,
    )
}

// Glass Mode Color Schemes
private fun createGlassDarkColorScheme(): androidx.compose.material3.ColorScheme {
    // Unlike the Material and iOS builders, this also sets tertiaryContainer and
    // onTertiaryContainer, and its on-colors are fixed dark colors rather than white. The Material
    // and iOS builders leave those two roles at the library defaults.
    return darkColorScheme(
        primary = glassPrimary,
        onPrimary = androidx.compose.ui.graphics.Color(0xFF06202E),
        primaryContainer = glassPrimary.copy(alpha = 0.2f),
        onPrimaryContainer = glassPrimary,
        secondary = glassSecondary,
        onSecondary = androidx.compose.ui.graphics.Color(0xFF1E1633),
        tertiary = glassTertiary,
        onTertiary = androidx.compose.ui.graphics.Color(0xFF3A2510),
        tertiaryContainer = glassTertiary.copy(alpha = 0.18f),
        onTertiaryContainer = glassTertiary,
        background = glassBackground,
        onBackground = glassText,
        surface = glassSurface,
        onSurface = glassText,
        surfaceVariant = glassSurfaceAlt,
        onSurfaceVariant = glassTextDim,
        error = glassError,
        onError = androidx.compose.ui.graphics.Color(0xFF3A0A18),
        outline = glassOutline,
        outlineVariant = androidx.compose.ui.graphics.Color(0xFF232C4D),
    )
}

/**
 * The outline reuses glassLightTextDim, so outlines match the onSurfaceVariant text color, while
 * outlineVariant has its own glass color.
 */
private fun createGlassLightColorScheme(): androidx.compose.material3.ColorScheme {
    return lightColorScheme(
        primary = glassLightPrimary,
        onPrimary = androidx.compose.ui.graphics.Color.White,
        primaryContainer = glassLightPrimary.copy(alpha = 0.15f),
        onPrimaryContainer = glassLightPrimary,
        secondary = glassLightSecondary,
        onSecondary = androidx.compose.ui.graphics.Color.White,
        tertiary = glassLightTertiary,
        onTertiary = androidx.compose.ui.graphics.Color.White,
        tertiaryContainer = glassLightTertiary.copy(alpha = 0.15f),
        onTertiaryContainer = glassLightTertiary,
        background = glassLightBackground,
        onBackground = glassLightText,
        surface = glassLightSurface,
        onSurface = glassLightText,
        surfaceVariant = glassLightSurfaceAlt,
        onSurfaceVariant = glassLightTextDim,
        error = glassLightError,
        onError = androidx.compose.ui.graphics.Color.White,
        outline = glassLightTextDim,
        outlineVariant = glassLightOutline,
    )
}

/**
 * Picks one of six color schemes from styleVariant and darkTheme (Clean uses the Material
 * schemes). It also provides the matching AdditionalColors and the style variant to content, and
 * tighter corner shapes for the desktop layout.
 */
@Composable
fun KeekoPOSTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    /** Warna utama pilihan pengguna; null memakai palet [primary]. Hanya berlaku di Material/Clean. */
    primary: Color? = null,
    styleVariant: StyleVariant = StyleVariant.Material,
    layoutMode: LayoutMode = LayoutMode.Standar,
    content: @Composable () -> Unit,
) {
    // The parameter shadows the palette value of the same name, so the palette is named in full.
    val primaryColor = primary ?: snr.keikopos.theme.primary
    // Both flags come from equality tests on one value, so at most one is true. Any other variant
    // falls through to the Material branches.
    val glass = styleVariant == StyleVariant.Glass
    val ios = styleVariant == StyleVariant.iOS

    // Seleccionar el color scheme basado en la variante de estilo
    val colorScheme = when {
        // Example: styleVariant iOS with darkTheme false skips both glass branches and the ios &&
        // darkTheme branch, then lands on createIosLightColorScheme.
        glass && darkTheme -> createGlassDarkColorScheme()
        glass -> createGlassLightColorScheme()
        ios && darkTheme -> createIosDarkColorScheme()
        ios -> createIosLightColorScheme()
        // Only the Material branches pass primaryColor on, so a custom primary has an effect only
        // in Material and Clean mode.
        darkTheme -> createMaterialDarkColorScheme(primaryColor)
        else -> createMaterialLightColorScheme(primaryColor)
    }

    // The checks run iOS before Glass here, the reverse of the scheme choice. Since the flags are
    // exclusive, the order does not change the result. The value feeds both success and
    // successMessage.
    val success = when {
        ios && darkTheme -> iosDarkGreen
        ios -> iosLightGreen
        glass && darkTheme -> glassSuccess
        glass -> glassLightSuccess
        else -> successSoft
    }
    // Must come after colorScheme, because the Material fallbacks read its primary, outline,
    // surface and outlineVariant, and the status colors read its error, primary and
    // onSurfaceVariant.
    val customAdditionalColors = AdditionalColors(
        success = success,
        successMessage = success,
        warningMessage = if (darkTheme) orangeMaterial else orangeSoft,
        inputContainer =
            when {
                glass && darkTheme -> glassInputContainerDark
                glass -> glassInputContainerLight
                ios && darkTheme -> iosDarkFill
                ios -> iosLightFill
                else -> Color.Transparent
            },
        inputContainerFocused =
            when {
                glass && darkTheme -> glassInputContainerFocusedDark
                glass -> glassInputContainerFocusedLight
                // iOS uses the same fill whether the field is focused or not, so focus shows only
                // through inputBorder (primary focused, transparent unfocused).
                ios && darkTheme -> iosDarkFill
                ios -> iosLightFill
                else -> Color.Transparent
            },
        inputBorder =
            when {
                glass && darkTheme -> glassInputBorderDark
                glass -> glassInputBorderLight
                // In the Material branch, colorScheme.primary is primaryColor, so a custom primary
                // reaches the focused input border there.
                ios && darkTheme -> iosDarkPrimary
                ios -> iosLightPrimary
                else -> colorScheme.primary
            },
        inputUnfocusedBorder =
            when {
                glass && darkTheme -> glassInputUnfocusedBorderDark
                glass -> glassInputUnfocusedBorderLight
                // iOS mode - no border, only the fill separates the field
                ios -> Color.Transparent
                // Material mode - outline blended over the surface
                else -> colorScheme.outline.copy(alpha = 0.6f).compositeOver(colorScheme.surface)
            },
        floatingContainer =
            when {
                // iOS falls to the else branch, so floating containers use the iOS scheme's
                // surface color.
                glass && darkTheme -> glassFloatingColorDark
                glass -> glassFloatingColorLight
                else -> colorScheme.surface
            },
        floatingBorder =
            when {
                // Only the Material and Clean modes leave floating elements without a visible
                // border.
                glass && darkTheme -> glassBorderColorDark
                glass -> glassBorderColorLight
                ios && darkTheme -> iosDarkSeparator
                ios -> iosLightSeparator
                else -> Color.Transparent
            },
        surfaceBorder =
            when {
                // iOS takes colorScheme.outlineVariant, which in the iOS schemes is the separator
                // color, so iOS surface borders match its floating borders.
                glass && darkTheme -> glassBorderColorDark
                glass -> glassBorderColorLight
                else -> colorScheme.outlineVariant
            },
        statusBahaya = ronaDari(colorScheme.error),
        statusMenunggu = ronaDari(if (ios) (if (darkTheme) iosDarkOrange else iosLightOrange) else orangeMaterial),
        statusInfo = ronaDari(colorScheme.primary),
        statusNetral = ronaDari(colorScheme.onSurfaceVariant),
        iosGreen = if (darkTheme) iosDarkGreen else iosLightGreen,
        iosOrange = if (darkTheme) iosDarkOrange else iosLightOrange,
        iosTeal = if (darkTheme) iosDarkTeal else iosLightTeal,
    )

    // Desktop layout uses small radii like a classic desktop program; the standard layout keeps
    // Material's defaults.
    val shapes = if (layoutMode == LayoutMode.Desktop) desktopShapes else Shapes()

    // The providers wrap MaterialTheme, so content sees AdditionalColors, the style variant and
    // the color scheme together.
    CompositionLocalProvider(
        LocalAdditionalColors provides customAdditionalColors,
        LocalStyleVariant provides styleVariant,
    ) {
        // Only colorScheme and shapes vary. Typography is the same for every style variant and
        // layout mode.
        MaterialTheme(
            colorScheme = colorScheme,
            shapes = shapes,
            typography = typography,
            content = content,
        )
    }
}

/**
 * Radii run from 2 to 12 dp across the five sizes. The value is read only when layoutMode is
 * Desktop; otherwise a default Shapes() is built on each composition.
 */
private val desktopShapes = Shapes(
    extraSmall = RoundedCornerShape(2.dp),
    small = RoundedCornerShape(4.dp),
    medium = RoundedCornerShape(6.dp),
    large = RoundedCornerShape(8.dp),
    extraLarge = RoundedCornerShape(12.dp),
)
