package snr.sollero

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.runtime.Composable
import snr.sollero.global.ResponsiveScaleBox
import snr.sollero.global.style.AppZoomState
import snr.sollero.theme.AppAccentState
import snr.sollero.theme.KeekoPOSTheme

@Composable
fun ProvideSolleRoTheme(
    isDarkTheme: Boolean? = null,
    content: @Composable () -> Unit
) {
    // Session values are read once per composition here; later writes to them only show after
    // something else triggers recomposition.
    val sessionManager = snr.sollero.data.SessionManager.getInstance()

    val effectiveDarkTheme = snr.sollero.theme.isDarkThemeFor(
        sessionManager.themeOption,
        isDarkTheme ?: isSystemInDarkTheme()
    )

    // Varian lama "desktop" dipindahkan menjadi layout desktop dengan varian clean
    if (sessionManager.styleVariant.lowercase(java.util.Locale.ROOT) == "desktop") {
        sessionManager.layoutMode = "desktop"
        sessionManager.styleVariant = "clean"
    }
    
    // Unknown or empty variant strings fall back to Glass, not Clean.
    val currentVariant = when (sessionManager.styleVariant.lowercase(java.util.Locale.ROOT)) {
        "clean" -> snr.sollero.global.style.StyleVariant.Clean
        "material" -> snr.sollero.global.style.StyleVariant.Material
        "glass" -> snr.sollero.global.style.StyleVariant.Glass
        "ios" -> snr.sollero.global.style.StyleVariant.iOS

        else -> snr.sollero.global.style.StyleVariant.Glass
    }

    val currentLayout = when (sessionManager.layoutMode.lowercase(java.util.Locale.ROOT)) {
        "desktop" -> snr.sollero.global.style.LayoutMode.Desktop
        else -> snr.sollero.global.style.LayoutMode.Standar
    }

    // Android selalu memakai layout standar
    val finalLayout = if (snr.sollero.global.CommonUiDimens.isAndroid()) snr.sollero.global.style.LayoutMode.Standar else currentLayout

    // Global style state is written only after composition and only when variant or layout
    // changes, so readers may see the previous value for one frame.
    androidx.compose.runtime.LaunchedEffect(currentVariant, finalLayout) {
        snr.sollero.global.style.AppStyleState.currentVariant = currentVariant
        snr.sollero.global.style.AppLayoutState.current = finalLayout
    }

    // Remembered per session manager so the provided updater keeps one identity across
    // recompositions.
    val onThemeChange = androidx.compose.runtime.remember(sessionManager) {
        { newValue: Boolean ->
            sessionManager.themeOption = if (newValue) "dark" else "light"
        }
    }

    val primaryColor = snr.sollero.theme.customPrimaryOrNull(sessionManager.primaryColor)

    // These globals are reassigned on every recomposition, unlike the style state above.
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
