/*
 * Lays out a master list next to a detail panel on wide windows and shows only one of them at a
 * time on narrow ones. The panel is built as a local composable lambda and placed either in the
 * side-by-side row or full screen, so both modes share its header, scrolling body and pinned
 * action row. The caller drives narrow-mode navigation: showDetail selects the panel, and the back
 * button only reports through onBack.
 */
package snr.keikopos.ui2.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import snr.keikopos.global.style.isGlassStyle
import snr.keikopos.ui2.theme.ErpTypography
import snr.keikopos.ui2.theme.rememberErpColors
import snr.keikopos.ui2.theme.rememberWinUiGlassPalette

/**
 * Daftar + panel detail ("inspector") layar kerja master. Selebar 900dp ke atas keduanya tampil
 * berdampingan; lebih sempit, panel detail menggantikan daftar selama [showDetail] dan tombol
 * kembalinya memanggil [onBack]. [actions] adalah baris tombol di bawah panel detail.
 */
@Composable
fun ErpAdaptiveSplitPane(
    showDetail: Boolean,
    onBack: () -> Unit,
    detailTitle: String,
    modifier: Modifier = Modifier,
    list: @Composable () -> Unit,
    detail: @Composable () -> Unit,
    actions: @Composable RowScope.() -> Unit = {},
) {
    val colors = rememberErpColors()
    val glass = rememberWinUiGlassPalette()
    // Under glass style the panel uses the glass palette's panel colour; otherwise it uses the
    // normal surface colour.
    val panelBg = if (isGlassStyle()) glass.glassPanelBg else colors.bgSurface
    BoxWithConstraints(modifier.fillMaxSize()) {
        // Wide mode ignores showDetail and never shows the back button, so onBack can only be
        // reached below 900dp.
        val lebar = maxWidth >= 900.dp
        val panel: @Composable (Modifier) -> Unit = { mod ->
            Column(mod.background(panelBg)) {
                Row(Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    if (!lebar) IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Kembali ke daftar") }
                    Text(detailTitle, style = ErpTypography.sectionHeader, color = colors.textPrimary)
                }
                HorizontalDivider()
                // Only the body scrolls. Weight 1 keeps the header above it and the action row
                // below it in place, whatever the content length.
                Column(Modifier.weight(1f).fillMaxWidth().verticalScroll(rememberScrollState())) { detail() }
                HorizontalDivider()
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.End),
                    verticalAlignment = Alignment.CenterVertically,
                    content = actions,
                )
            }
        }
        if (lebar) {
            Row(Modifier.fillMaxSize()) {
                // The width left after the divider is split 58 to 42 by the weights, giving
                // roughly a 580dp list and a 420dp panel at 1000dp.
                Column(Modifier.weight(0.58f).fillMaxHeight()) { list() }
                VerticalDivider()
                panel(Modifier.weight(0.42f).fillMaxHeight())
            }
        } else if (showDetail) {
            // In narrow mode the list and the panel swap in and out of composition, so state
            // remembered inside them, such as the panel's scroll position, starts fresh each time.
            panel(Modifier.fillMaxSize())
        } else {
            Column(Modifier.fillMaxSize()) { list() }
        }
    }
}
