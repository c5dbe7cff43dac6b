/*
 * Holds the display data for one master-menu card, along with a hasAccess flag.
 */
package snr.keikopos.feature.sections

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class MasterMenuItem(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val badges: List<String>,
    val color: Color,
    val hasAccess: Boolean
)
