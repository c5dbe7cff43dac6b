package snr.keikopos.global

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import snr.keikopos.global.style.AppZoomState

@Composable
fun ResponsiveScaleBox(content: @Composable () -> Unit) {
    BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
        // Width and height are taken in dp, so the breakpoints below compare dp values, not
        // physical pixels.
        val currentWidth = maxWidth.value
        val currentHeight = maxHeight.value
        val scaleFactor: Float

        // Detecta se estamos no Android em orientação paisagem (Landscape)
        val isAndroidLandscape = CommonUiDimens.isAndroid() && currentWidth > currentHeight

        // Landscape Android skips the width-based tiers, because a phone held sideways can exceed
        // 600 wide without having tablet room.
        if (isAndroidLandscape) {
            // Escala reduzida estática para dispositivos móveis Android em Landscape
            // Garante que o layout não fique superdimensionado em telas pequenas na horizontal
            scaleFactor = if (currentWidth >= 1024f) 0.95f else 1.00f
        } else {
            // Layout responsivo padrão para Desktop, Web e Android em Portrait
            scaleFactor = when {
                currentWidth >= 1024f -> {
                    // Desktop / Web grande (1024px+)
                    // Incremento decrescente para evitar esticar a interface infinitamente (Ex: Full HD 1920px)
                    val baseDesign = 1920f
                    // Example: a 2400-wide window gives rawScale 1.25, damped to 1.15, then capped
                    // at 1.10.
                    val rawScale = currentWidth / baseDesign
                    val damping = 0.60f // Amortecimento forte para elementos grandes
                    (1f + (rawScale - 1f) * damping).coerceIn(0.90f, 1.10f)
                }
                // Example: 1000 wide gives rawScale 1.25, damped to 1.175, then capped at 1.15.
                currentWidth >= 600f -> {
                    // Tablet (600px - 1023px) e Desktops de janela reduzida
                    val baseDesign = 800f
                    val rawScale = currentWidth / baseDesign
                    val damping = 0.70f
                    (1f + (rawScale - 1f) * damping).coerceIn(0.85f, 1.15f)
                }
                else -> {
                    // Celular em Portrait (Até 599px)
                    val baseDesign = 438f
                    // No damping on phones, so 394 wide scales to 0.90 and 526 wide to 1.20.
                    val rawScale = currentWidth / baseDesign
                    rawScale.coerceIn(0.90f, 1.20f)
                }
            }
        }

        // The user's desktop zoom setting multiplies the scale, only in the desktop layout.
        val zoom = if (CommonUiDimens.isDesktopLayoutActive) AppZoomState.desktopZoom.coerceIn(0.5f, 2f) else 1f
        val effectiveScale = scaleFactor * zoom

        // Obtém a densidade atual do contexto de Composable
        val density = LocalDensity.current

        // The density is always provided, scaled or not, so the content keeps one place in the
        // composition: a resize through scale 1 would otherwise drop its state (the navigator).
        val scaledDensity = if (effectiveScale != 1f) Density(density = density.density * effectiveScale, fontScale = density.fontScale) else density
        // Only density is scaled and fontScale is kept, so text follows the layout scale while
        // still honouring the user's font-size setting.
        CompositionLocalProvider(LocalDensity provides scaledDensity) {
            content()
        }
    }
}
