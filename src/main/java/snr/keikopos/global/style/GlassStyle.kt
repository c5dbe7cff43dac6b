package snr.keikopos.global.style

import androidx.compose.foundation.BorderStroke
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReadOnlyComposable
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.unit.dp
import snr.keikopos.theme.KeikoTheme

// ── Warna dasar gaya Glass (dipakai KeekoPOSTheme untuk AdditionalColors) ──────

val glassInputContainerDark = Color(0x14FFFFFF)
val glassInputContainerFocusedDark = Color(0x24FFFFFF)
val glassInputContainerLight = Color(0xB3FFFFFF)
val glassInputContainerFocusedLight = Color(0xFFFFFFFF)
val glassInputBorderDark = Color(0xFF5CC8FF)
val glassInputBorderLight = Color(0xFF2563EB)
val glassInputUnfocusedBorderDark = Color(0x33FFFFFF)
val glassInputUnfocusedBorderLight = Color(0x26141B34)
val glassFloatingColorDark = Color(0xF0161D3A)
val glassFloatingColorLight = Color(0xF5FFFFFF)
val glassBorderColorDark = Color(0x29FFFFFF)
val glassBorderColorLight = Color(0x1F141B34)

// ── Gradasi tombol Glass (teks di atasnya selalu putih) ─────────────────────

val glassButtonGradient: Brush = Brush.linearGradient(listOf(Color(0xFF3B82F6), Color(0xFF8B5CF6)))
val glassDangerGradient: Brush = Brush.linearGradient(listOf(Color(0xFFEF4444), Color(0xFFDB2777)))
val glassNeutralGradient: Brush = Brush.linearGradient(listOf(Color(0xFF64748B), Color(0xFF475569)))

/** Gradasi tombol dari satu warna: warna itu ke versi 25% lebih gelap. */
fun glassBrushFromColor(color: Color): Brush =
    Brush.linearGradient(listOf(color, lerp(color, Color.Black, 0.25f)))

// ── Pembaca gaya di dalam komposisi ─────────────────────────────────────────

/** True bila varian gaya yang disediakan tema adalah Glass. */
@Composable
@ReadOnlyComposable
fun isGlassStyle(): Boolean = LocalStyleVariant.current.isGlass

/** Gelap dibaca dari luminansi latar tema, sama seperti [isIosDark]. */
@Composable
@ReadOnlyComposable
fun isGlassDark(): Boolean = MaterialTheme.colorScheme.background.luminance() < 0.5f

/** Garis tepi kartu gaya Glass; null di varian lain (kartu tanpa garis). */
val glassCardBorder: BorderStroke?
    @Composable
    @ReadOnlyComposable
    get() = if (isGlassStyle()) BorderStroke(1.dp, KeikoTheme.extraColors.surfaceBorder) else null

/** Bentuk fungsi dari [glassCardBorder]. */
@Composable
@ReadOnlyComposable
@JvmName("glassCardBorderSaatIni")
fun getGlassCardBorder(): BorderStroke? = glassCardBorder

/** Latar kartu gaya Glass (tembus pandang); permukaan biasa di varian lain. */
val glassSurfaceColor: Color
    @Composable
    @ReadOnlyComposable
    get() = if (isGlassStyle()) KeikoTheme.extraColors.floatingContainer else MaterialTheme.colorScheme.surface

/** Bentuk fungsi dari [glassSurfaceColor]. */
@Composable
@ReadOnlyComposable
@JvmName("glassSurfaceColorSaatIni")
fun getGlassSurfaceColor(): Color = glassSurfaceColor
