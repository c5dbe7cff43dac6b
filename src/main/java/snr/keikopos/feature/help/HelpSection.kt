package snr.keikopos.feature.help

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** Section dengan icon + title + deskripsi + items. */
data class HelpSection(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val color: Color = Color.Unspecified,
    val items: List<HelpItem>
)
