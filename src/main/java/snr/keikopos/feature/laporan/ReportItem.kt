/*
 * Holds one report menu entry; hasAccess defaults to true unless set.
 */
package snr.keikopos.feature.laporan

import androidx.compose.ui.graphics.vector.ImageVector

data class ReportItem(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val hasAccess: Boolean = true
)
