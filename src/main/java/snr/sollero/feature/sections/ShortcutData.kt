package snr.sollero.feature.sections

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import snr.sollero.feature.NavigationItem

/**
 * Data sebuah Shortcut
 */
data class ShortcutData(
    val title: String,
    val desc: String,
    val icon: ImageVector,
    val color: Color,
    val permission: String,
    val navItem: NavigationItem,
    val menu: String? = null
)
