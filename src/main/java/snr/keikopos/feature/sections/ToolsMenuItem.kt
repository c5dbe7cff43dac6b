package snr.keikopos.feature.sections

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

// === ✅ DATA CLASS UNTUK TOOLS ===
data class ToolsMenuItem(
    val title: String,
    val description: String,
    val icon: ImageVector,
    val badges: List<String>,
    val color: Color,
    val hasAccess: Boolean,
    val isLoading: Boolean = false,
    val onClick: () -> Unit
)
