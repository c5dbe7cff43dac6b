/*
 * Builds a composable color function for BarisGajiUi rows from the given palette.
 */
package snr.keikopos.ui2.transaksi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.feature.transaksi.penggajian.BarisGajiUi
import snr.keikopos.ui2.theme.ErpColorPalette

/**
 * The row is never read, so every row gets accentPrimary.
 */
internal fun gajiAccentPrimaryColor(colors: ErpColorPalette): @Composable (BarisGajiUi) -> Color =
                        { colors.accentPrimary }
