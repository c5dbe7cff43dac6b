/*
 * Data holder pairing a NavigationItem with a key and a label string, an icon that defaults to
 * Icons.Default.Assessment, and a color that stays null unless given.
 */
package snr.keikopos.feature.sections.home_android

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import snr.keikopos.feature.NavigationItem

data class EntriSidebar(
    val bagian: NavigationItem,
    val kunci: String,
    val label: String,
    val ikon: ImageVector = Icons.Default.Assessment,
    val warna: Color? = null,
)
