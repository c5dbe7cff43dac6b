/*
 * Passes the style variant down through composition and falls back to Material when no provider is
 * present.
 */
@file:JvmName("StyleVariantKt")

package snr.keikopos.global.style

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

val LocalStyleVariant: ProvidableCompositionLocal<StyleVariant> =
    compositionLocalOf { StyleVariant.Material }
