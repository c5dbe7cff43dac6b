package snr.keikopos.ui2.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/** Warna layar kerja desktop (grid, panel, status), diturunkan dari skema warna tema aktif. */
@Immutable
data class ErpColorPalette(
    val bgCanvas: Color,
    val bgSurface: Color,
    val bgElevated: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
    val accentPrimary: Color,
    val borderSubtle: Color,
    val semanticSuccess: Color,
    val semanticWarning: Color,
    val semanticDanger: Color,
)

@Composable
fun rememberErpColors(): ErpColorPalette {
    val cs = MaterialTheme.colorScheme
    val gelap = cs.background.luminance() < 0.4f
    return ErpColorPalette(
        bgCanvas = cs.background,
        bgSurface = cs.surface,
        bgElevated = cs.surfaceVariant,
        textPrimary = cs.onSurface,
        textSecondary = cs.onSurfaceVariant,
        textMuted = cs.onSurfaceVariant.copy(alpha = 0.7f),
        accentPrimary = cs.primary,
        borderSubtle = cs.outlineVariant,
        semanticSuccess = if (gelap) Color(0xFF66BB6A) else Color(0xFF2E7D32),
        semanticWarning = if (gelap) Color(0xFFFFB74D) else Color(0xFFE65100),
        semanticDanger = cs.error,
    )
}

/** Warna panel kaca bergaya WinUI untuk bilah menu, toolbar dan taskbar desktop. */
@Immutable
data class WinUiGlassPalette(
    val glassPanelBg: Color,
    val glassBorderSubtle: Color,
    val textPrimary: Color,
    val textSecondary: Color,
    val textMuted: Color,
)

@Composable
fun rememberWinUiGlassPalette(): WinUiGlassPalette {
    val cs = MaterialTheme.colorScheme
    return WinUiGlassPalette(
        glassPanelBg = cs.surface.copy(alpha = 0.92f),
        glassBorderSubtle = cs.outlineVariant.copy(alpha = 0.6f),
        textPrimary = cs.onSurface,
        textSecondary = cs.onSurfaceVariant,
        textMuted = cs.onSurfaceVariant.copy(alpha = 0.7f),
    )
}

/** Angka dalam tabel: lebar digit sama supaya kolom rata. */
fun erpTabularTextStyle(dasar: TextStyle): TextStyle = dasar.copy(fontFeatureSettings = "tnum")

/** Gaya teks layar kerja desktop. */
object ErpTypography {
    val sectionHeader = TextStyle(fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
}
