package snr.keikopos.feature.sections

import org.jetbrains.compose.resources.DrawableResource

// Data class untuk item laporan
data class ReportItem(
    val title: String,
    val description: String,
    val icon: DrawableResource,
    val hasAccess: Boolean = true
)
