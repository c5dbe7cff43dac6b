package snr.keikopos

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf

/** True bila tema gelap sedang dipakai; disediakan oleh [ProvideSolleRoTheme]. */
val LocalThemeState: ProvidableCompositionLocal<Boolean> = compositionLocalOf { false }

/**
 * Pengubah tema: `true` menyimpan pilihan gelap, `false` terang. Tanpa penyedia tidak berbuat
 * apa-apa.
 */
val LocalThemeUpdater: ProvidableCompositionLocal<(Boolean) -> Unit> = compositionLocalOf { {} }
