/*
 * Reads the UI settings from the shared SessionManager, renames a legacy style value, maps the
 * stored strings to style and layout values, and wraps content in the app theme. Dark mode comes
 * from the stored theme option combined with the argument or the system setting. The chosen
 * variant and layout are copied to global state only when they change, while zoom and accent are
 * rewritten on every recomposition. Children read dark mode and a setter through composition
 * locals, and the setter writes back to the session.
 */
package snr.keikopos

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import snr.keikopos.global.ResponsiveScaleBox
import snr.keikopos.global.style.AppZoomState
import snr.keikopos.theme.AppAccentState
import snr.keikopos.theme.KeekoPOSTheme

@Composable
fun ProvideSolleRoTheme(
    isDarkTheme: Boolean? = null,
    content: @Composable () -> Unit
) {
    val sessionManager = snr.keikopos.data.SessionManager.getInstance()

    // A non-null argument replaces the system setting as the fallback that is passed alongside
    // themeOption.
    val effectiveDarkTheme = snr.keikopos.theme.isDarkThemeFor(
        sessionManager.themeOption,
        isDarkTheme ?: isSystemInDarkTheme()
    )

    // Varian lama "desktop" dipindahkan menjadi layout desktop dengan varian clean
    if (sessionManager.styleVariant.lowercase(java.util.Locale.ROOT) == "desktop") {
        // Both writes happen before the mapping below, so the migrated values are used in the same
        // pass.
        sessionManager.layoutMode = "desktop"
        sessionManager.styleVariant = "clean"
    }
    
    // Matching ignores case, so "IOS" maps to iOS; empty or unknown values fall back to Glass.
    val currentVariant = when (sessionManager.styleVariant.lowercase(java.util.Locale.ROOT)) {
        "clean" -> snr.keikopos.global.style.StyleVariant.Clean
        "material" -> snr.keikopos.global.style.StyleVariant.Material
        "glass" -> snr.keikopos.global.style.StyleVariant.Glass
        "ios" -> snr.keikopos.global.style.StyleVariant.iOS

        else -> snr.keikopos.global.style.StyleVariant.Glass
    }

    val currentLayout = when (sessionManager.layoutMode.lowercase(java.util.Locale.ROOT)) {
        "desktop" -> snr.keikopos.global.style.LayoutMode.Desktop
        else -> snr.keikopos.global.style.LayoutMode.Standar
    }

    // Android selalu memakai layout standar
    val finalLayout = if (snr.keikopos.global.CommonUiDimens.isAndroid()) snr.keikopos.global.style.LayoutMode.Standar else currentLayout

    // This is keyed on both values, so the global objects change only after composition and only
    // when either value changes.
    androidx.compose.runtime.LaunchedEffect(currentVariant, finalLayout) {
        snr.keikopos.global.style.AppStyleState.currentVariant = currentVariant
        snr.keikopos.global.style.AppLayoutState.current = finalLayout
    }

    // It is remembered per sessionManager, so children get the same lambda across recompositions;
    // true stores "dark" and false stores "light".
    val onThemeChange = androidx.compose.runtime.remember(sessionManager) {
        { newValue: Boolean ->
            sessionManager.themeOption = if (newValue) "dark" else "light"
        }
    }

    val primaryColor = snr.keikopos.theme.customPrimaryOrNull(sessionManager.primaryColor)

    // These run during every composition rather than inside the effect.
    AppZoomState.desktopZoom = sessionManager.desktopZoom
    AppAccentState.customPrimaryRaw = sessionManager.primaryColor

    androidx.compose.runtime.CompositionLocalProvider(
        LocalThemeState provides effectiveDarkTheme,
        LocalThemeUpdater provides onThemeChange
    ) {
        KeekoPOSTheme(
            darkTheme = effectiveDarkTheme,
            primary = primaryColor,
            styleVariant = currentVariant,
            layoutMode = finalLayout
        ) {
            ResponsiveScaleBox {
                content()
            }
        }
    }
}
