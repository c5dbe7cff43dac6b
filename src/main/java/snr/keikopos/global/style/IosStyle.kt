/*
 * Works out iOS-style text-field colors from the current Material theme. Dark mode is judged from
 * the background's luminance, and that choice selects the dark or light fill. The focused border
 * uses the primary color, and the unfocused border is transparent.
 */
package snr.keikopos.global.style

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import snr.keikopos.theme.iosDarkFill
import snr.keikopos.theme.iosLightFill

/** True bila varian gaya yang disediakan tema adalah iOS. */
@Composable
@ReadOnlyComposable
fun isIosStyle(): Boolean = LocalStyleVariant.current.isiOS

/**
 * The theme counts as dark when luminance is below 0.5, so a black background (0) is dark and
 * white (1) or exactly 0.5 is light.
 */
val isIosDark: Boolean
    @Composable
    @ReadOnlyComposable
    get() = MaterialTheme.colorScheme.background.luminance() < 0.5f

val iosInputContainerColor: Color
    @Composable
    @ReadOnlyComposable
    get() = if (isIosDark) iosDarkFill else iosLightFill

val iosInputUnfocusedBorderColor: Color
    @Composable
    @ReadOnlyComposable
    get() = Color.Transparent

val iosInputBorderColor: Color
    @Composable
    @ReadOnlyComposable
    get() = MaterialTheme.colorScheme.primary
