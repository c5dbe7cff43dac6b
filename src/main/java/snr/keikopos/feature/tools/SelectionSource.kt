/*
 * Tags where a selection came from with a display label and a highlight color.
 */
package snr.keikopos.feature.tools

import androidx.compose.ui.graphics.Color
import snr.keikopos.theme.neonAqua

enum class SelectionSource(val label: String, val color: Color) {
    /**
     * Borrows the warning severity color, so issue selections match warning styling.
     */
    ISSUE("Masalah", IssueSeverity.WARNING.color),
    PICKER("Picker", neonAqua)
}
