package snr.keikopos.feature.sections

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * layar is optional; null means the notification names no screen.
 */
data class NotificationItem(
    val title: String,
    val message: String,
    val style: String,
    val icon: ImageVector,
    val layar: String? = null,
)
