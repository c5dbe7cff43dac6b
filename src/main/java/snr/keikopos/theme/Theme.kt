package snr.keikopos.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.compositeOver
import androidx.compose.ui.graphics.luminance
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
 * Default used only when no KeekoPOSTheme is above the caller: light Material values with
 * transparent input fills. It is a static local, so a new value recomposes the whole subtree below
 * the provider rather than tracking individual readers.
 */
val LocalAdditionalColors =
    staticCompositionLocalOf {
        AdditionalColors(
            success = successSoft,
            error = errorSoft,
            orange = orangeMaterial,
            orangeContainer = orangeSoft,
            textHigh = lightOnSurface,
            textMedium = lightOnSurfaceVariant,
            inputContainerColor = androidx.compose.ui.graphics.Color.Transparent,
            inputContainerFocusedColor = androidx.compose.ui.graphics.Color.Transparent,
            inputBorderColor = primary,
            inputUnfocusedBorderColor = lightOnSurfaceVariant.copy(alpha = 0.6f),
            floatingContainerColor = lightSurface,
            floatingBorderColor = androidx.compose.ui.graphics.Color.Transparent,
            // iOS colors defaults (usando los colores light por defecto)
            iosBackground = iosLightBackground,
            iosSurface = iosLightSurface,
            iosSystemSecondary = iosLightSurfaceSecondary,
            iosLabel = iosLightLabel,
            iosSecondaryLabel = iosLightSecondaryLabel,
            iosTertiaryLabel = iosLightTertiaryLabel,
            iosSeparator = iosLightSeparator,
            iosSystemFill = iosLightFill,
            iosRed = iosLightRed,
            iosOrange = iosLightOrange,
            iosYellow = iosLightYellow,
            iosGreen = iosLightGreen,
            iosMint = iosLightMint,
            iosTeal = iosLightTeal,
            iosCyan = iosLightCyan,
            iosBlue = iosLightBlue,
            iosIndigo = iosLightIndigo,
            iosPurple = iosLightPurple,
            iosPink = iosLightPink
        ) 
    }

/**
 * Calculate contrast ratio between two colors
 */
private fun androidx.compose.ui.graphics.Color.contrastRatio(other: androidx.compose.ui.graphics.Color): Float {
    // The 0.05 offset keeps the ratio finite for pure black and bounds it between 1 and 21. For
    // example, white against black gives 1.05 / 0.05 = 21.
    val l1 = this.luminance() + 0.05f
    val l2 = other.luminance() + 0.05f
    // The larger value is always divided by the smaller one, so the result never drops below 1
    // whichever color is passed first.
    return if (l1 > l2) l1 / l2 else l2 / l1
}

/**
 * Automatically determine the best text color (dark or light) for a given background
 */
private fun autoOnColor(background: androidx.compose.ui.graphics.Color): androidx.compose.ui.graphics.Color {
    // These are the only two text colors this picks from. The result is always one of them, never
    // a blend.
    val darkText = androidx.compose.ui.graphics.Color(0xFF1C1B1F)
    val lightText = androidx.compose.ui.graphics.Color(0xFFF5F7FA)
    val darkContrast = background.contrastRatio(darkText)
    val lightContrast = background.contrastRatio(lightText)
    // On a tie the dark text wins. luminance() reads the RGB channels only, so a translucent
    // background is judged as if it were opaque.
    return if (darkContrast >= lightContrast) darkText else lightText
}

/**
 * The primary color and every on-color are derived from primaryColor. The other roles come from
 * fixed palette values.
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
 * Unlike the dark scheme, primaryContainer here is a fixed surface tone. Only primary and
 * onPrimary follow primaryColor.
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

/**
 * The iOS and Glass schemes ignore the primaryColor passed to the theme. Their primary is always
 * the palette constant.
 */
private fun createIosDarkColorScheme(): androidx.compose.material3.ColorScheme {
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
    // The on-colors here are fixed dark tints rather than results of autoOnColor. Contrast is not
    // rechecked if the glass palette changes.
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
 * Picks one of six color schemes from styleVariant and darkTheme. It also provides the matching
 * AdditionalColors and the style variant to content.
 */
@Composable
fun KeekoPOSTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    primaryColor: Color = primary,
    styleVariant: StyleVariant? = StyleVariant.Material,
    content: @Composable () -> Unit,
) {
    // Seleccionar el color scheme basado en la variante de estilo
    val colorScheme = when {
        // Glass is tested before iOS and Material. A null styleVariant matches none of the variant
        // branches and falls through to Material.
        styleVariant == StyleVariant.Glass && darkTheme -> createGlassDarkColorScheme()
        styleVariant == StyleVariant.Glass && !darkTheme -> createGlassLightColorScheme()
        darkTheme && styleVariant == StyleVariant.iOS -> createIosDarkColorScheme()
        !darkTheme && styleVariant == StyleVariant.iOS -> createIosLightColorScheme()
        // Only the Material branches pass primaryColor on, so a custom primary has an effect only
        // in Material mode.
        darkTheme -> createMaterialDarkColorScheme(primaryColor)
        else -> createMaterialLightColorScheme(primaryColor)
    }

    // Crear el custom additional colors basado en el color primario y variante de estilo
    val customAdditionalColors = AdditionalColors(
        success =
            when {
                // Every variant-specific `when` below follows the same order, with Material as the
                // fallback. Adding a variant means adding a branch to each of them.
                styleVariant == StyleVariant.iOS && darkTheme -> iosDarkGreen
                styleVariant == StyleVariant.iOS -> iosLightGreen
                styleVariant == StyleVariant.Glass && darkTheme -> glassSuccess
                styleVariant == StyleVariant.Glass -> glassLightSuccess
                else -> successSoft
            },
        error =
            when {
                styleVariant == StyleVariant.iOS && darkTheme -> iosDarkRed
                styleVariant == StyleVariant.iOS -> iosLightRed
                styleVariant == StyleVariant.Glass && darkTheme -> glassError
                styleVariant == StyleVariant.Glass -> glassLightError
                else -> errorSoft
            },
        orange = orangeMaterial,
        orangeContainer = orangeSoft,
        textHigh =
            when {
                // Text colors mirror onSurface and onSurfaceVariant of the scheme chosen above.
                // They must change together, or text in AdditionalColors will differ from Material
                // text.
                styleVariant == StyleVariant.iOS && darkTheme -> iosDarkLabel
                styleVariant == StyleVariant.iOS -> iosLightLabel
                styleVariant == StyleVariant.Glass && darkTheme -> glassText
                styleVariant == StyleVariant.Glass -> glassLightText
                darkTheme -> textHighDark
                else -> lightOnSurface
            },
        textMedium =
            when {
                styleVariant == StyleVariant.iOS && darkTheme -> iosDarkSecondaryLabel
                styleVariant == StyleVariant.iOS -> iosLightSecondaryLabel
                styleVariant == StyleVariant.Glass && darkTheme -> glassTextDim
                styleVariant == StyleVariant.Glass -> glassLightTextDim
                darkTheme -> textMediumDark
                else -> lightOnSurfaceVariant
            },
        inputContainerColor = 
            when {
                // Glass mode
                styleVariant == StyleVariant.Glass && darkTheme -> glassInputContainerDark
                styleVariant == StyleVariant.Glass -> glassInputContainerLight
                // iOS mode
                styleVariant == StyleVariant.iOS && darkTheme -> iosDarkFill
                styleVariant == StyleVariant.iOS -> iosLightFill
                // Material mode
                else -> androidx.compose.ui.graphics.Color.Transparent
            },
        inputContainerFocusedColor =
            when {
                // Glass mode
                styleVariant == StyleVariant.Glass && darkTheme -> glassInputContainerFocusedDark
                styleVariant == StyleVariant.Glass -> glassInputContainerFocusedLight
                // iOS mode
                styleVariant == StyleVariant.iOS && darkTheme -> iosDarkFill
                styleVariant == StyleVariant.iOS -> iosLightFill
                // Material mode
                else -> androidx.compose.ui.graphics.Color.Transparent
            },
        inputBorderColor =
            when {
                // Glass mode
                styleVariant == StyleVariant.Glass && darkTheme -> glassInputBorderDark
                styleVariant == StyleVariant.Glass -> glassInputBorderLight
                // iOS mode
                styleVariant == StyleVariant.iOS && darkTheme -> iosDarkPrimary
                styleVariant == StyleVariant.iOS -> iosLightPrimary
                // Material mode
                else -> colorScheme.primary
            },
        inputUnfocusedBorderColor = 
            when {
                // Glass mode
                styleVariant == StyleVariant.Glass && darkTheme -> glassInputUnfocusedBorderDark
                styleVariant == StyleVariant.Glass -> glassInputUnfocusedBorderLight
                // iOS mode - no border
                styleVariant == StyleVariant.iOS -> androidx.compose.ui.graphics.Color.Transparent
                // Material mode - outline blended over the surface
                darkTheme -> colorScheme.outline.copy(alpha = 0.6f).compositeOver(colorScheme.surface)
                else -> colorScheme.outline.copy(alpha = 0.6f).compositeOver(colorScheme.surface)
            },
        floatingContainerColor =
            when {
                // Glass mode
                styleVariant == StyleVariant.Glass && darkTheme -> glassFloatingColorDark
                styleVariant == StyleVariant.Glass -> glassFloatingColorLight
                // iOS mode
                styleVariant == StyleVariant.iOS && darkTheme -> iosDarkSurface
                styleVariant == StyleVariant.iOS -> iosLightSurface
                // Material mode
                else -> colorScheme.surface
            },
        floatingBorderColor =
            when {
                // Glass mode
                styleVariant == StyleVariant.Glass && darkTheme -> glassBorderColorDark
                styleVariant == StyleVariant.Glass -> glassBorderColorLight
                // iOS mode
                styleVariant == StyleVariant.iOS && darkTheme -> iosDarkSeparator
                styleVariant == StyleVariant.iOS -> iosLightSeparator
                // Material mode
                else -> androidx.compose.ui.graphics.Color.Transparent
            },
        // iOS System Colors
        iosBackground = if (darkTheme) iosDarkBackground else iosLightBackground,
        iosSurface = if (darkTheme) iosDarkSurface else iosLightSurface,
        iosSystemSecondary = if (darkTheme) iosDarkSurfaceSecondary else iosLightSurfaceSecondary,
        iosLabel = if (darkTheme) iosDarkLabel else iosLightLabel,
        iosSecondaryLabel = if (darkTheme) iosDarkSecondaryLabel else iosLightSecondaryLabel,
        iosTertiaryLabel = if (darkTheme) iosDarkTertiaryLabel else iosLightTertiaryLabel,
        iosSeparator = if (darkTheme) iosDarkSeparator else iosLightSeparator,
        iosSystemFill = if (darkTheme) iosDarkFill else iosLightFill,
        iosRed = if (darkTheme) iosDarkRed else iosLightRed,
        iosOrange = if (darkTheme) iosDarkOrange else iosLightOrange,
        iosYellow = if (darkTheme) iosDarkYellow else iosLightYellow,
        iosGreen = if (darkTheme) iosDarkGreen else iosLightGreen,
        iosMint = if (darkTheme) iosDarkMint else iosLightMint,
        iosTeal = if (darkTheme) iosDarkTeal else iosLightTeal,
        iosCyan = if (darkTheme) iosDarkCyan else iosLightCyan,
        iosBlue = if (darkTheme) iosDarkBlue else iosLightBlue,
        iosIndigo = if (darkTheme) iosDarkIndigo else iosLightIndigo,
        iosPurple = if (darkTheme) iosDarkPurple else iosLightPurple,
        iosPink = if (darkTheme) iosDarkPink else iosLightPink,
    )

    // The providers wrap MaterialTheme, so content sees AdditionalColors, the style variant and
    // the color scheme together. styleVariant is provided as given, including null.
    CompositionLocalProvider(
        LocalAdditionalColors provides customAdditionalColors,
        LocalStyleVariant provides styleVariant,
    ) {
        MaterialTheme(
            colorScheme = colorScheme,
            typography = typography,
            content = content,
        )
    }
}
