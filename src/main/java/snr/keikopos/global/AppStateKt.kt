@file:JvmName("AppStateKt")

package snr.keikopos.global

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/**
 * `CompositionLocal` yang menandakan apakah layar sedang lebar; default `false`.
 */
val LocalIsWideScreen: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

/** Nama lain dari [LocalIsWideScreen] (satu CompositionLocal yang sama). */
@get:JvmName("getLocalIsWideScreenAlias")
val localIsWideScreen: ProvidableCompositionLocal<Boolean> = LocalIsWideScreen
