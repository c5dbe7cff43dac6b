/*
 * Repackages the active Material theme under older names: typography maps h2, caption and body to
 * titleLarge, labelSmall and bodyMedium, and colours map text and border roles to onSurface,
 * onSurfaceVariant and outlineVariant.
 */
package snr.keikopos.themes

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle

/** Gaya teks dan warna tema aktif dengan nama lama (judul h2, keterangan, isi; teks dan garis). */
object KeikoTheme {
    class Tipografi(val h2: TextStyle, val caption: TextStyle, val body: TextStyle)
    class Warna(val textPrimary: Color, val textSecondary: Color, val border: Color)

    /**
     * Builds a new holder on each read, so it always reflects the current MaterialTheme.
     */
    val typography: Tipografi
        @Composable @ReadOnlyComposable
        get() = MaterialTheme.typography.let { Tipografi(it.titleLarge, it.labelSmall, it.bodyMedium) }

    val myColors: Warna
        @Composable @ReadOnlyComposable
        get() = MaterialTheme.colorScheme.let { Warna(it.onSurface, it.onSurfaceVariant, it.outlineVariant) }
}
