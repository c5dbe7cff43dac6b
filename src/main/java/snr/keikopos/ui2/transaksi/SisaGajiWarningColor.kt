/*
 * Builds a composable color function for SisaGajiKaryawan items from the given palette.
 */
package snr.keikopos.ui2.transaksi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.feature.transaksi.penggajian.SisaGajiKaryawan
import snr.keikopos.ui2.theme.ErpColorPalette

/**
 * The item is never read, so every entry shows semanticWarning.
 */
internal fun sisaGajiWarningColor(colors: ErpColorPalette): @Composable (SisaGajiKaryawan) -> Color =
                                    { colors.semanticWarning }
