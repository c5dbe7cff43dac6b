package snr.keikopos.ui2.transaksi

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import snr.keikopos.feature.transaksi.penggajian.KasBonBaris
import snr.keikopos.ui2.theme.ErpColorPalette

// A remaining balance of at most 0.01 counts as settled.
internal fun kasBonSisaColor(colors: ErpColorPalette): @Composable (KasBonBaris) -> Color =
                                    { if (it.sisa <= 0.01) colors.semanticSuccess else colors.semanticWarning }
