/*
 * Issue severity levels, each with an Indonesian display label and colour.
 */
package snr.keikopos.feature.tools

import androidx.compose.ui.graphics.Color

enum class IssueSeverity(val label: String, val color: Color) {
    CRITICAL("Kritis", Color(0xFFD32F2F)),
    WARNING("Peringatan", Color(0xFFF57C00)),
    INFO("Info", Color(0xFF1976D2))
}
